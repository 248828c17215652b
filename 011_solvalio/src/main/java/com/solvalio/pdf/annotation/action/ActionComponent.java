package com.solvalio.pdf.annotation.action;

/**
 * A widget component that can be activated by name, as a field's actions do.
 */
public interface ActionComponent {

	String getTargetName();

	void activate();

	void setHighlighted(boolean highlighted);
}
