package com.solvalio.pdf.forms;

/**
 * Told when the value of a text field has changed.
 */
public interface FieldChangeListener {

	public void onFieldChanged();
}
