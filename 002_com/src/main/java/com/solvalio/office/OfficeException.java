package com.solvalio.office;

/**
 * Thrown when an office document cannot be converted.
 */
public class OfficeException extends Exception {

	public OfficeException(String message, Throwable cause) {
		super(message, cause);
	}
}
