package com.solvalio.pdf.b;

/**
 * String helpers of the viewer's search settings.
 */
public class y {
	/**
	 * True when both strings are null or both hold the same text.
	 */
	public static boolean d(String s1, String s2) {
		if (s1 == null) {
			return s2 == null;
		}
		return s1.equals(s2);
	}
}
