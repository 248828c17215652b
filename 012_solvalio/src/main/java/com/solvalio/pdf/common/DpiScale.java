package com.solvalio.pdf.common;

import com.solvalio.pdf.dialogs.CursorIcons;

/**
 * The screen's DPI scale factor, for sizes given at 96 DPI.
 */
public class DpiScale {
	public static double getScale() {
		return CursorIcons.scaleByDpi(1000) / 1000.0;
	}
}
