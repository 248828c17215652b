package com.solvalio.pdf.util;

import com.solvalio.pdf.dialogs.CursorIcons;

/**
 * The screen's DPI scale factor (1.0 at 96 DPI) and sizes scaled by it.
 */
public class DpiScale {
	public static double getScaleFactor() {
		return CursorIcons.scaleByDpi(1000) / 1000.0;
	}

	/**
	 * The font size for a wanted size at 96 DPI: the wanted size scaled to the screen, never below
	 * the current size.
	 */
	public static float scaleFontSize(int currentSize, int wantedSize) {
		return (float) Math.max(currentSize, wantedSize * getScaleFactor());
	}
}
