package com.solvalio.errors;

import com.solvalio.logging.Logger;

/**
 * Handles an exception that a menu or background action cannot recover from: it is logged.
 */
public class ExceptionHandler {

	private ExceptionHandler() {
	}

	public static void handle(Throwable t) {
		Logger.log(t);
	}
}
