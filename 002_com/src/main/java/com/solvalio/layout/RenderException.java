package com.solvalio.layout;

/**
 * Thrown when laid out content cannot be drawn.
 */
public class RenderException extends Exception {

	public RenderException(String message) {
		super(message);
	}
}
