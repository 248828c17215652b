package com.solvalio.pdf.dialogs;

/**
 * The colour mode the pages are drawn in, as the accessibility preferences set it; 0 draws pages in
 * their own colours.
 */
public class ColorFilter {
	private static int mode = 0;

	public static void setMode(int newMode) {
		mode = newMode;
	}

	public static int getMode() {
		return mode;
	}
}
