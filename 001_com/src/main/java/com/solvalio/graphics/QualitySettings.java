package com.solvalio.graphics;

/**
 * The rendering quality the display options choose for the program's pages: one level each for
 * text, images and line art (0 the lowest, 2 the highest), and whether each level is applied at
 * all. The values hold for the whole program, like the other render hints.
 */
public class QualitySettings {
	private static int textQuality = 2;
	private static int imageQuality = 2;
	private static int lineQuality = 2;

	private static boolean textQualityEnabled = true;
	private static boolean imageQualityEnabled = true;
	private static boolean lineQualityEnabled = true;

	private QualitySettings() {
	}

	public static int getTextQuality() {
		return textQuality;
	}

	public static void setTextQuality(int quality) {
		textQuality = quality;
	}

	public static int getImageQuality() {
		return imageQuality;
	}

	public static void setImageQuality(int quality) {
		imageQuality = quality;
	}

	public static int getLineQuality() {
		return lineQuality;
	}

	public static void setLineQuality(int quality) {
		lineQuality = quality;
	}

	public static boolean isTextQualityEnabled() {
		return textQualityEnabled;
	}

	public static void setTextQualityEnabled(boolean enabled) {
		textQualityEnabled = enabled;
	}

	public static boolean isImageQualityEnabled() {
		return imageQualityEnabled;
	}

	public static void setImageQualityEnabled(boolean enabled) {
		imageQualityEnabled = enabled;
	}

	public static boolean isLineQualityEnabled() {
		return lineQualityEnabled;
	}

	public static void setLineQualityEnabled(boolean enabled) {
		lineQualityEnabled = enabled;
	}
}
