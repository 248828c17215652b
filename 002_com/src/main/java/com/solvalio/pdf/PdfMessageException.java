package com.solvalio.pdf;

/**
 * Exception carrying a simple warning or error message to display
 */

public class PdfMessageException extends PDFException {

	/**
	 * Construct a message exception
	 * 
	 * @param message
	 */
	public PdfMessageException(String message) {
		// The message is meant to be shown to the user as it is.
		super(message);
	}

}
