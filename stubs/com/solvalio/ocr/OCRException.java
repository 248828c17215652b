/*
 * Stand-in for the OCR engine's error, which no registry serves.
 */
package com.solvalio.ocr;

public class OCRException extends Exception {
	private static final long serialVersionUID = 1L;

	public OCRException(String message) {
		super(message);
	}
}
