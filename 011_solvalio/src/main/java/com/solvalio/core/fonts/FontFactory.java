package com.solvalio.core.fonts;

/**
 * Makes the references to the standard 14 fonts.
 */
public class FontFactory {

	private static final String[] STANDARD_NAMES = { "Courier", "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic", "Symbol", "ZapfDingbats" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/**
	 * The reference to the standard font of that name, spelled as the standard names are
	 * whatever the case given: "helvetica" gives Helvetica. A name that is none of them is kept
	 * as it is.
	 */
	public static FontRef createFontRef(String name) {
		for (String standard : STANDARD_NAMES) {
			if (standard.equalsIgnoreCase(name)) {
				return new FontRef(standard);
			}
		}
		return new FontRef(name);
	}
}
