package com.solvalio.codec;

/**
 * Thrown when image data is not in a format that can be read.
 */
public class ImageFormatException extends Exception {

	public ImageFormatException(String message) {
		super(message);
	}
}
