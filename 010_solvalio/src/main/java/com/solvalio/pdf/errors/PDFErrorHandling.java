package com.solvalio.pdf.errors;

/**
 * Settings for how errors met while reading documents are reported.
 */
public class PDFErrorHandling {

	/**
	 * Whether opening a document with a dynamic XFA form fails while errors are being collected.
	 */
	private static boolean throwXFADynamicException = true;

	public static void setThrowXFADynamicException(boolean throwException) {
		throwXFADynamicException = throwException;
	}

	public static boolean isThrowXFADynamicException() {
		return throwXFADynamicException;
	}

	/**
	 * Whether a malformed document (one whose index must be rebuilt to be read) fails with a
	 * PDFException instead of being read as far as it can be.
	 */
	private static boolean throwParseException = false;

	public static void setThrowParseException(boolean throwException) {
		throwParseException = throwException;
	}

	public static boolean isThrowParseException() {
		return throwParseException;
	}
}
