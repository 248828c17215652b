package com.solvalio.pdf.form;

/**
 * Told when a form field gains or loses focus and when its value changes.
 */
public interface FieldListener {
	public void focusGained(FormField field);

	public void focusLost(FormField field);

	public void valueChanged(FormField field, Object oldValue, Object newValue);
}
