package com.solvalio.swing.view.panels;

/**
 * The panel that shows a document's pages.
 */
public interface ViewerPanel {

	/**
	 * Draws the pages again, after their content changed.
	 */
	void refresh();
}
