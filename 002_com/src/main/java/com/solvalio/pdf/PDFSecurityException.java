package com.solvalio.pdf;

/**
 * Thrown when the document's encryption cannot be set up or applied.
 */
public class PDFSecurityException extends PDFException {

	public PDFSecurityException(String message) {
		super(message);
	}

	public PDFSecurityException(String message, Throwable cause) {
		super(message, cause);
	}
}
