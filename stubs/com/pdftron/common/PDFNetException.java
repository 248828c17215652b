/*
 * Stand-in for the PDFNet conversion SDK, which no registry serves: the SDK's exception type, so
 * that conversion failures reach the program's own error paths.
 */
package com.pdftron.common;

public class PDFNetException extends Exception {
	private static final long serialVersionUID = 1L;

	public PDFNetException(String message) {
		super(message);
	}
}
