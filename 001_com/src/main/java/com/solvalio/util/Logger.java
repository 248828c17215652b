package com.solvalio.util;

import com.solvalio.support.ErrorReporter;

/**
 * The key check and log of the Office converters. The tree holds no key scheme, so like the
 * libraries' check (ErrorReporter) every key is refused and the converters keep running in demo
 * mode; messages go to the program's log.
 */
public class Logger {

	/**
	 * The key state a converter caches once a key is accepted; no key is, so the converters keep
	 * -1.
	 */
	public static final int validKey = ErrorReporter.FULL_LICENSE;

	private Logger() {
	}

	/**
	 * Checks a converter's key; every key is refused.
	 */
	public static boolean checkKey(String key, byte product) {
		return ErrorReporter.validateKey(key, product);
	}

	public static void log(String message) {
		com.solvalio.logging.Logger.log(message);
	}
}
