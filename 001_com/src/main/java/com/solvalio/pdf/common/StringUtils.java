package com.solvalio.pdf.common;

/**
 * String helpers.
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
