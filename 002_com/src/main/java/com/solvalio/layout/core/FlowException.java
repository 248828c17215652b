package com.solvalio.layout.core;

/**
 * Thrown when content cannot be flowed into the available space.
 */
public class FlowException extends Exception {

	public FlowException(String message) {
		super(message);
	}

	public FlowException(String message, Throwable cause) {
		super(message, cause);
	}
}
