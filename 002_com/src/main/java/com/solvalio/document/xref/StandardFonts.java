package com.solvalio.document.xref;

import java.awt.Font;
import java.util.Locale;

/**
 * Matches Java fonts to the standard 14 PDF fonts, which every PDF reader has and which need no
 * embedding.
 */
public class StandardFonts {

	/**
	 * The standard font name for the Java font, or null when it is none of them. Helvetica,
	 * Arial and the logical fonts SansSerif and Dialog give Helvetica; Times, Times New Roman
	 * and Serif give Times; Courier, Courier New, Monospaced and DialogInput give Courier, each
	 * with the font's bold and italic style ("Times-BoldItalic", "Courier-Oblique"). Symbol and
	 * ZapfDingbats have no styles. A style in the name ("Helvetica-Bold") counts as the font's
	 * style.
	 */
	public static String getPdfName(Font font) {
		String name = font.getName().toLowerCase(Locale.US);
		int dash = name.indexOf('-');
		String base = dash > 0 ? name.substring(0, dash) : name;
		String style = dash > 0 ? name.substring(dash + 1) : ""; //$NON-NLS-1$
		boolean bold = font.isBold() || style.contains("bold"); //$NON-NLS-1$
		boolean italic = font.isItalic() || style.contains("italic") || style.contains("oblique"); //$NON-NLS-1$ //$NON-NLS-2$

		if (base.equals("symbol")) { //$NON-NLS-1$
			return "Symbol"; //$NON-NLS-1$
		}
		if (base.equals("zapfdingbats")) { //$NON-NLS-1$
			return "ZapfDingbats"; //$NON-NLS-1$
		}
		if (base.equals("helvetica") || base.equals("arial") || base.equals("sansserif") || base.equals("dialog")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return "Helvetica" + styleSuffix(bold, italic, "Oblique", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (base.equals("times") || base.equals("times new roman") || base.equals("timesroman") || base.equals("serif")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return "Times" + styleSuffix(bold, italic, "Italic", "-Roman"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (base.equals("courier") || base.equals("courier new") || base.equals("monospaced") || base.equals("dialoginput")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return "Courier" + styleSuffix(bold, italic, "Oblique", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return null;
	}

	private static String styleSuffix(boolean bold, boolean italic, String slant, String plain) {
		if (bold && italic) {
			return "-Bold" + slant; //$NON-NLS-1$
		}
		if (bold) {
			return "-Bold"; //$NON-NLS-1$
		}
		if (italic) {
			return "-" + slant; //$NON-NLS-1$
		}
		return plain;
	}
}
