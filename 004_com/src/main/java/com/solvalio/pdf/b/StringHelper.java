package com.solvalio.pdf.b;

/**
 * String helpers of the viewer's search settings.
 */
public class StringHelper {
	/**
	 * True when both strings are null or both hold the same text.
	 */
	public static boolean isEqual(String s1, String s2) {
		if (s1 == null) {
			return s2 == null;
		}
		return s1.equals(s2);
	}
}
