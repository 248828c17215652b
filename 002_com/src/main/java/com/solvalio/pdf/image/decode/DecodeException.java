package com.solvalio.pdf.image.decode;

/**
 * Thrown when encoded image or font data cannot be decoded.
 */
public class DecodeException extends Exception {

	public DecodeException(String message) {
		super(message);
	}
}
