package com.solvalio.pdf.fonts.cjk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The fonts chosen in the settings for the CJK font keys (Chinese, Japanese and Korean serif and
 * sans serif), by key.
 */
public class CjkFontRegistry {

	private static final Map<String, String> fontNames = new ConcurrentHashMap<String, String>();

	private CjkFontRegistry() {
	}

	/**
	 * Sets the font used for the key; an empty name goes back to the default font.
	 */
	public static void setFontName(String key, String fontName) {
		if (fontName == null || fontName.length() == 0) {
			fontNames.remove(key);
		} else {
			fontNames.put(key, fontName);
		}
	}
}
