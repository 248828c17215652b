package com.solvalio.pdf.dialogs;

/**
 * Thrown when an object read from a PDF file does not have the form the reader expects, such
 * as a structure tree entry of the wrong type.
 */
public class PdfParseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PdfParseException(String message) {
		super(message);
	}

	public PdfParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
