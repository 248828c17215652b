package com.solvalio.pdf.form;

/**
 * Told when a form field gains or loses focus and when its value changes.
 */
public interface FieldListener {
	public void fieldActivated(FormField field);

	public void fieldDeactivated(FormField field);

	public void valueChanged(FormField field, Object newValue, Object oldValue);
}
