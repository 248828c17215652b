package com.solvalio.pdf.common;

/**
 * String helpers.
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** The text cut to at most max characters, ending in "..." when cut. */
	public static String abbreviate(String s, int max) {
		return com.solvalio.pdf.dialogs.ColorUtil.truncate(s, max);
	}
}
