package com.solvalio.pdf;

/**
 * Error raised while reading, changing or writing a PDF document.
 */
public class PDFException extends Exception {

	public PDFException(String message) {
		super(message);
	}

	public PDFException(String message, Throwable cause) {
		super(message, cause);
	}
}
