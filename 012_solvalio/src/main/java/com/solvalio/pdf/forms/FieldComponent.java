package com.solvalio.pdf.forms;

/**
 * The on-screen component of a field widget that shows the field's value.
 */
public interface FieldComponent {

	/**
	 * Shows the field's current value.
	 */
	public void updateValue();
}
