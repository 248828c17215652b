package com.solvalio.pdf.forms;

/**
 * The on-screen component of a check box or radio button widget.
 */
public interface FieldPanel {

	/**
	 * Applies the field's style to the component.
	 */
	public void updateStyle();

	/**
	 * Shows the field's current state again.
	 */
	public void refreshContents();
}
