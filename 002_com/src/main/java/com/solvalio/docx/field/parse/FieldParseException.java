/*
 * Checked exception raised when a field instruction string cannot be parsed; its constructors pass
 * straight to Exception.
 */
package com.solvalio.docx.field.parse;

public class FieldParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public FieldParseException() {
		super();
	}

	public FieldParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public FieldParseException(String message) {
		super(message);
	}

	public FieldParseException(Throwable cause) {
		super(cause);
	}

}
