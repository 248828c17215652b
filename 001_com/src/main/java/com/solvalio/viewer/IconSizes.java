package com.solvalio.viewer;

/**
 * The sizes, in pixels before screen scaling, of the toolbar icons: large and small.
 */
public class IconSizes {

	private static final int LARGE = 24;
	private static final int SMALL = 16;

	private IconSizes() {
	}

	public static int getLargeSize() {
		return LARGE;
	}

	public static int getSmallSize() {
		return SMALL;
	}
}
