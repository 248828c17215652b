package com.solvalio.graphics.font.program;

/**
 * Thrown when a font program cannot be parsed.
 */
public class FontParseException extends Exception {

	public FontParseException(String message) {
		super(message);
	}
}
