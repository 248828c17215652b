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
}
