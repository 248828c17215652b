package com.solvalio.imaging.errors;

/**
 * An image could not be converted into another image form.
 */
public class ImageConversionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ImageConversionException(String message) {
		super(message);
	}

	public ImageConversionException(String message, Throwable cause) {
		super(message, cause);
	}
}
