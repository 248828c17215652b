package com.solvalio.pdf;

/**
 * Thrown when a licence cannot be loaded or is not valid.
 */
public class LicenseException extends Exception {

	public LicenseException(String message) {
		super(message);
	}
}
