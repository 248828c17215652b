package com.solvalio.tracking;

/**
 * Hands a licence key the editor holds (or stops holding) to the libraries' key check. The tree
 * holds no key scheme, so the check refuses every key and the libraries stay in demo mode.
 */
public class Logger {

	private Logger() {
	}

	/**
	 * @return whether the key was accepted; never.
	 */
	public static boolean logEvent(String key, byte product) {
		return com.solvalio.license.Logger.check(key, product);
	}
}
