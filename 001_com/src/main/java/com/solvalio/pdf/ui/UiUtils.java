package com.solvalio.pdf.ui;

import java.awt.Color;

/**
 * The theme's sizes and colours under the names the action wizard's panels use; see ThemeSettings.
 */
public final class UiUtils {

	private UiUtils() {
	}

	public static Color getColor(String key, Color def) {
		return ThemeSettings.getColor(key, def);
	}

	public static int scale(int size) {
		return ThemeSettings.scale(size);
	}

	/** The scaled size as text for a layout constraint. */
	public static String scaleToString(int size) {
		return ThemeSettings.widthText(size);
	}
}
