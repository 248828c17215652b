package com.solvalio.pdf.util;

import com.solvalio.pdf.ui.ThemeSettings;

/**
 * Icon sizes given for a scale of 1, brought to the scale of the user interface.
 */
public class IconSizes {

	private IconSizes() {
	}

	/**
	 * The size scaled to the user interface: 16 gives 24 at 150%.
	 */
	public static int scale(int size) {
		return ThemeSettings.scale(size);
	}
}
