package com.solvalio.pdf.support;

import com.solvalio.pdf.PDFException;

/**
 * A font could not be read, loaded or rewritten.
 */
public class FontException extends PDFException {
	public FontException(String message) {
		super(message);
	}

	public FontException(String message, Throwable cause) {
		super(message, cause);
	}

	public FontException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
