package com.solvalio.n;

import com.solvalio.logging.Logger;

/**
 * Library-wide settings. Exceptions that a library call recovers from are logged here.
 */
public class DebugConfig {

	/**
	 * Logs an exception that the caller handled, with its stack trace, to the library log.
	 */
	public static void logException(Throwable t) {
		Logger.logException(t);
	}
}
