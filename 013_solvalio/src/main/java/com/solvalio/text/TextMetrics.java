/*
 * String and color helpers: the longest run of equal characters between two strings, the edit
 * distance between them, and a black or white color that contrasts with a given color.
 */
package com.solvalio.text;

import java.awt.Color;

public class TextMetrics {

	public static int longestCommonSubstring(String a_in, String b_in) {
		String a = a_in, b = b_in;
		// Swapping makes a the shorter string, so the shorter one is compared starting at each
		// offset of the longer one.
		if (a.length() > b.length()) {
			a = b_in;
			b = a_in;
		}
		int rc = 0;
		// slide the shorter string along the longer one
		for (int nB = 0; nB < b.length(); ++nB) {
			rc = Math.max(commonRunLength(b, a, nB), rc);
		}
		return rc;
	}

	/**
	 * Compares a from startA with b from index 0, stopping at the end of either string, and
	 * returns the longest streak of equal characters. For example, "xabcd" and "abzd" at offset 1
	 * give a streak of 2, then 1, so the result is 2.
	 */
	private static int commonRunLength(String a, String b, int startA) {
		int rc = 0, ctr = 0;
		int len = b.length();
		if (startA + len > a.length()) {
			len = a.length() - startA;
		}
		for (int i = 0; i < len; ++i) {
			if (a.charAt(startA + i) == b.charAt(i)) {
				++ctr;
			} else {
				rc = Math.max(rc, ctr);
				ctr = 0;
			}
		}
		return Math.max(rc, ctr);
	}

	/**
	 * Cell [r][c] holds the fewest insertions, deletions or substitutions that turn the first r
	 * characters of a into the first c of b. For example, "cat" to "cut" gives 1.
	 */
	public static int editDistance(String a, String b) {
		int m = a.length() + 1;
		int n = b.length() + 1;

		// init matrix
		int[][] matrix = new int[m][n];
		for (int row = 0; row < m; ++row) {
			matrix[row][0] = row;
		}
		for (int col = 0; col < n; ++col) {
			matrix[0][col] = col;
		}

		// calculate
		for (int row = 1; row < m; ++row)
			for (int col = 1; col < n; ++col) {
				int cost1 = matrix[row - 1][col] + 1;
				int cost2 = matrix[row][col - 1] + 1;
				int cost3 = matrix[row - 1][col - 1];
				if (a.charAt(row - 1) != b.charAt(col - 1)) {
					++cost3;
				}
				matrix[row][col] = Math.min(cost1, Math.min(cost2, cost3));
			}
		return matrix[m - 1][n - 1];
	}

	public static Color contrastColor(Color c) {
		if (c == null) {
			c = Color.white;
		}
		// The weights 5, 10 and 2 sum to 17, so the threshold 1020 equals a grey of 60 per
		// channel. Red (1275) gets black, while blue (510) gets white; a null color counts as
		// white and gets black.
		int brightness = c.getRed() * 5 + c.getGreen() * 10 + c.getBlue() * 2;

		if (brightness >= 1020) {
			return Color.black;
		} else {
			return Color.white;
		}
	}


}
