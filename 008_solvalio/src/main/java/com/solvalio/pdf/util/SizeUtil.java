package com.solvalio.pdf.util;

import com.solvalio.pdf.ui.ThemeSettings;

/**
 * Sizes given for a scale of 1, brought to the scale of the user interface.
 */
public class SizeUtil {

	/**
	 * The size scaled to the user interface: 10 gives 15 at 150%.
	 */
	public static int adjustSize(int size) {
		return ThemeSettings.scale(size);
	}
}
