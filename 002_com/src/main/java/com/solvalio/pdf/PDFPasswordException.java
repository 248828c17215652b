package com.solvalio.pdf;

/**
 * Thrown when the password given for an encrypted document is not valid.
 */
public class PDFPasswordException extends PDFSecurityException {

	public PDFPasswordException(String message) {
		super(message);
	}
}
