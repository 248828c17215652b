package com.solvalio.pdf.standardfonts;

import java.util.Locale;

/**
 * The names of the 14 standard fonts every PDF reader has.
 */
public final class FontFactory {

	private static final String[] STANDARD = { "Courier", "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique", "Times-Roman", "Times-Bold", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"Times-Italic", "Times-BoldItalic", "Symbol", "ZapfDingbats" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private FontFactory() {
	}

	/**
	 * @param name a standard font's name in any case, such as "helvetica"
	 * @return the base font name as PDF spells it, such as "Helvetica"
	 * @throws IllegalArgumentException when the name is not a standard font's
	 */
	public static String getStandardFont(String name) {
		for (String font : STANDARD) {
			if (font.toLowerCase(Locale.ROOT).equals(name.toLowerCase(Locale.ROOT))) {
				return font;
			}
		}
		if ("times".equalsIgnoreCase(name)) { //$NON-NLS-1$
			return "Times-Roman"; //$NON-NLS-1$
		}
		throw new IllegalArgumentException("Not a standard font: " + name); //$NON-NLS-1$
	}
}
