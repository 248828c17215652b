package com.solvalio.license;

import com.solvalio.support.ErrorReporter;

/**
 * The editor's key check. The tree holds no key scheme, so like the libraries' check
 * (ErrorReporter) it refuses every key: no key or product code is accepted, no edition flag is set
 * and the state stays locked. The logging members hand on to the program's log.
 */
public class Logger {

	/**
	 * The edition the library locks get for a professional license.
	 */
	public static final int PRO_EDITION = ErrorReporter.FULL_LICENSE;

	/**
	 * The state a viewer takes when its key is accepted; no key is, so the viewers keep -1.
	 */
	public static final int licensedState = 1;

	private Logger() {
	}

	/**
	 * Checks a viewer's key; every key is refused.
	 */
	public static boolean checkKey(String key, byte product) {
		return check(key, product);
	}

	/**
	 * Checks the key pairs an applet was given for its domain; every key is refused.
	 */
	public static boolean checkAppletKey(String table, byte product, java.applet.Applet applet) {
		return ErrorReporter.validateKey(table, product, applet);
	}

	/**
	 * Checks a viewer's licence key; every key is refused.
	 */
	public static boolean checkLicense(String key, byte product) {
		return check(key, product);
	}

	/**
	 * Checks a key for a product; every key is refused.
	 */
	public static boolean check(String key, byte product) {
		return ErrorReporter.validateKey(key, product);
	}

	/**
	 * Whether a product code (key and type, joined by '&') holds a key the product accepts.
	 */
	public static boolean containsCode(String productCode, byte product) {
		if (productCode == null) {
			return false;
		}
		int amp = productCode.indexOf('&');
		return check(amp < 0 ? productCode : productCode.substring(0, amp), product);
	}

	/**
	 * The edition flags of the last key accepted: none.
	 */
	public static int getFlags() {
		return 0;
	}

	/**
	 * True while no key has been accepted.
	 */
	public static boolean isLocked() {
		return true;
	}

	public static boolean isDebug() {
		return com.solvalio.logging.Logger.isDebug();
	}

	public static void info(String message) {
		com.solvalio.logging.Logger.info(message);
	}

	public static void error(Throwable t) {
		com.solvalio.logging.Logger.error(t);
	}

	public static void log(Throwable t) {
		com.solvalio.logging.Logger.error(t);
	}
}
