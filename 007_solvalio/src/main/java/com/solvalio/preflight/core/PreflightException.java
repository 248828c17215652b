package com.solvalio.preflight.core;

/**
 * Thrown when a preflight rule finds a problem it can't fix, which ends the run.
 */
public class PreflightException extends Exception {
	public PreflightException(String message) {
		super(message);
	}
}
