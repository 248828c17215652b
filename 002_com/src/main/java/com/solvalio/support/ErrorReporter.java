// The key check refuses every key, so the libraries run in demo mode.
package com.solvalio.support;

import java.applet.Applet;

/**
 * The licence state of the libraries. No key is accepted, so the demo state is always on: documents
 * keep at most {@link #getPageLimit()} pages and pages carry the demo overlay.
 */
public class ErrorReporter {

	/** The licence mode a document holds once a key has been accepted. */
	public static final int FULL_LICENSE = 1;

	/** The most pages a document keeps in demo mode. */
	private static final int DEMO_PAGE_LIMIT = 6;

	private ErrorReporter() {
	}

	/**
	 * Checks a key for the given product. Every key is refused.
	 * 
	 * @return false
	 */
	public static boolean validateKey(String key, byte product) {
		return false;
	}

	/**
	 * Checks a key for the given product on behalf of an applet. Every key is refused.
	 * 
	 * @return false
	 */
	public static boolean validateKey(String key, byte product, Applet owner) {
		return false;
	}

	/**
	 * Checks a key for the given product version or name and says the result on the console. Every
	 * key is refused.
	 * 
	 * @return false
	 */
	public static boolean validateKey(String key, byte product, String version) {
		System.out.println("The key is not valid for " + version + ".");
		return false;
	}

	/**
	 * @return true: the libraries always run in demo mode.
	 */
	public static boolean isDemo() {
		return true;
	}

	/**
	 * @return the number of pages a document keeps in demo mode.
	 */
	public static int getPageLimit() {
		return DEMO_PAGE_LIMIT;
	}
}
