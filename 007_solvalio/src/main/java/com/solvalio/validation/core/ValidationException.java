package com.solvalio.validation.core;

/**
 * Thrown when a validation rule cannot finish its check.
 */
@SuppressWarnings("serial")
public class ValidationException extends Exception {

	public ValidationException(String message) {
		super(message);
	}
}
