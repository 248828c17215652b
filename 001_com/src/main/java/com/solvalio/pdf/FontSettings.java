package com.solvalio.pdf;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Font settings shared by the whole program: extra folders searched for fonts (kept for the font
 * lookups), the fonts that stand in for given font names, the families tried first when a font
 * cannot show a character, and whether a missing font is drawn with a substitute instead of failing.
 */
public class FontSettings {

	private static List<String> userFontDirectories = Collections.emptyList();
	private static final Map<String, Font> substituteFonts = Collections.emptyMap();
	private static final List<String> subFontFamilyList = new ArrayList<String>();
	private static boolean useSubstituteFont = false;

	private FontSettings() {
	}

	public static void setUserFontDirectories(List<String> directories) {
		userFontDirectories = directories != null ? new ArrayList<String>(directories) : Collections.<String> emptyList();
	}

	public static void setUseSubstituteFont(boolean use) {
		useSubstituteFont = use;
	}

	public static boolean isUseSubstituteFont() {
		return useSubstituteFont;
	}

	/**
	 * @return the font set to stand in for the named font, or null when none is set; the
	 *         program sets no font per name, so a missing font falls to isUseSubstituteFont.
	 */
	public static Font getSubstituteFont(String fontName) {
		return fontName != null ? substituteFonts.get(fontName) : null;
	}

	/**
	 * @return the font families tried first, in order, for characters the requested font lacks.
	 */
	public static List<String> getSubFontFamilyList() {
		return subFontFamilyList;
	}
}
