package com.solvalio.common;

import com.solvalio.support.ErrorReporter;

/**
 * The editor's local key check used when registering from the command line. The tree holds no
 * key scheme, so like the libraries' check (ErrorReporter) every key is refused.
 */
public class Logger {

	private Logger() {
	}

	public static boolean isValidKey(String key, byte product) {
		return ErrorReporter.validateKey(key, product);
	}
}
