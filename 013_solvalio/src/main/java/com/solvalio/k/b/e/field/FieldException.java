/*
 * Checked exception that the field builder and factory throw when a field instruction cannot be
 * tokenized, parsed or matched to a handler.
 */
package com.solvalio.k.b.e.field;

public class FieldException extends Exception{
	private static final long serialVersionUID = 1L;

	public FieldException() {
		super();
	}

	public FieldException(String message, Throwable cause) {
		super(message, cause);
	}

	public FieldException(String message) {
		super(message);
	}

	public FieldException(Throwable cause) {
		super(cause);
	}

}
