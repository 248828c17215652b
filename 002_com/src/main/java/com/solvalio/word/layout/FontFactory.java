/*
 * Creates AWT fonts with a fallback chain: first the requested name, then the optional fallback,
 * then "helvetica".
 */
package com.solvalio.word.layout;

import java.awt.Font;

public class FontFactory {
	/**
	 * AWT swaps an unknown name for a default family. A name that is no prefix of, and not
	 * prefixed by, the family or font name is treated as such a swap.
	 */
	private static boolean fontNameMatches(Font target) {
		String targetName = target.getName();
		String targetFamily = target.getFamily();

		if (targetName.startsWith(targetFamily)
				|| targetFamily.startsWith(targetName))
			return true;

		String targetFontName = target.getFontName();

		if (targetName.startsWith(targetFontName)
				|| targetFontName.startsWith(targetName))
			return true;

		return false;
	}

	public static Font createFont(String name, String fallback, int style,
			int size) {
		Font font = new Font(name, style, size);

		if (!fontNameMatches(font)) {
			if (fallback != null) {
				font = new Font(fallback, style, size);

				if (!fontNameMatches(font))
					font = new Font("helvetica", style, size);
			} else
				font = new Font("helvetica", style, size);
		}

		return font;
	}

}
