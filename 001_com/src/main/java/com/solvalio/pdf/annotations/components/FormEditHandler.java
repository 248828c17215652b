package com.solvalio.pdf.annotations.components;

/**
 * The handler of a viewer's annotation components that knows whether the form is being designed.
 */
public interface FormEditHandler {

	/**
	 * Whether form fields are being edited (form design) rather than filled in.
	 */
	boolean isFormEditMode();
}
