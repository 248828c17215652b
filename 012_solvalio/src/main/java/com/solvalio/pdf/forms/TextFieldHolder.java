package com.solvalio.pdf.forms;

/**
 * The on-screen component of a text field widget.
 */
public interface TextFieldHolder {

	/**
	 * Applies the field's format (font, colour, alignment, flags) to the component.
	 */
	public void updateFormat();

	/**
	 * Shows the field's current contents again.
	 */
	public void refreshContents();
}
