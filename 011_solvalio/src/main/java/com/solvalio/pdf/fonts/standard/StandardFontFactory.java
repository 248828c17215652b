package com.solvalio.pdf.fonts.standard;

import com.solvalio.font.FontBase;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.render.font.FontLibrary;

import java.awt.Font;
import java.util.Locale;

/**
 * Finds the standard fonts (Helvetica, Times, Courier and their bold and italic forms, Symbol and
 * ZapfDingbats) by family name and style.
 */
public class StandardFontFactory {

	/**
	 * @param resources the resources the font is looked up in first; the standard fonts need none,
	 *            so it may be null
	 * @param name a family name (Helvetica, Times, Times-Roman, Courier, Symbol, ZapfDingbats), in
	 *            any case; Arial stands for Helvetica
	 * @return the font, or null when the name is not a standard font's
	 */
	public PdfFont getFont(PdfDictionary resources, String name, boolean bold, boolean italic) {
		if (name == null) {
			return null;
		}
		String family = name.toLowerCase(Locale.ROOT);
		int dash = family.indexOf('-');
		if (dash > 0) {
			family = family.substring(0, dash);
		}
		String base;
		String awtFamily;
		if (family.equals("helvetica") || family.equals("arial")) { //$NON-NLS-1$ //$NON-NLS-2$
			base = "Helvetica" + suffix(bold, italic, "Oblique", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			awtFamily = Font.SANS_SERIF;
		} else if (family.equals("times")) { //$NON-NLS-1$
			base = "Times" + suffix(bold, italic, "Italic", "-Roman"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			awtFamily = Font.SERIF;
		} else if (family.equals("courier")) { //$NON-NLS-1$
			base = "Courier" + suffix(bold, italic, "Oblique", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			awtFamily = Font.MONOSPACED;
		} else if (family.equals("symbol")) { //$NON-NLS-1$
			return new PdfFont("Symbol", new Font(Font.SERIF, Font.PLAIN, 1)); //$NON-NLS-1$
		} else if (family.equals("zapfdingbats")) { //$NON-NLS-1$
			return new PdfFont("ZapfDingbats", new Font(Font.DIALOG, Font.PLAIN, 1)); //$NON-NLS-1$
		} else {
			return null;
		}
		int style = (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
		return new PdfFont(base, new Font(awtFamily, style, 1));
	}

	/**
	 * The font of a font dictionary at the size, as the renderer makes it.
	 */
	public FontBase createFont(PdfDictionary fontDict, float size, PageResources resources) throws PDFException {
		return FontLibrary.createFont(fontDict, size, null, resources);
	}

	/**
	 * Helvetica-BoldOblique, Times-Italic, Times-Roman ...
	 */
	private static String suffix(boolean bold, boolean italic, String slant, String plain) {
		if (bold && italic) {
			return "-Bold" + slant; //$NON-NLS-1$
		} else if (bold) {
			return "-Bold"; //$NON-NLS-1$
		} else if (italic) {
			return "-" + slant; //$NON-NLS-1$
		}
		return plain;
	}
}
