package com.solvalio.notes.tools.panels;

/**
 * The view of the pages with its rulers, which can be shown or hidden.
 */
public interface RulerPanel {

	boolean isVisible();
}
