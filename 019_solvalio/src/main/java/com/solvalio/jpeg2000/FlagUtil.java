package com.solvalio.jpeg2000;

/**
 * Tests of the codestream profile (Rsiz).
 */
class FlagUtil {
	/**
	 * Whether the profile is one of the digital cinema ones (3 to 6), whose tile-parts are
	 * written in a final pass of their own.
	 */
	static boolean isSet(int flags) {
		return flags >= 3 && flags <= 6;
	}
}
