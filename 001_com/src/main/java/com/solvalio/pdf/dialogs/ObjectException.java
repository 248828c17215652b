package com.solvalio.pdf.dialogs;

/**
 * Thrown when a PDF object the program looks up (a page's dictionary, a structure element's
 * page) is missing or is not the object expected.
 */
public class ObjectException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ObjectException(String message) {
		super(message);
	}
}
