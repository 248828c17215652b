package com.solvalio.pdf.jpeg.decoder;

/**
 * Thrown when JPEG data cannot be decoded.
 */
public class JpegDecodeException extends Exception {

	public JpegDecodeException(String message, Throwable cause) {
		super(message, cause);
	}
}
