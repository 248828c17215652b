package com.solvalio.pdf.model.fonts;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.standardfonts.FontNameMapper;
import com.solvalio.pdf.standardfonts.PdfFont;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The Java font that draws like a font of a document: its embedded TrueType or OpenType program
 * when it has one, else the system font of its family, else the Java font that stands in for the
 * standard font of its name.
 */
public class FontConverter {

	private static Set<String> families;

	private FontConverter() {
	}

	/**
	 * @param size the point size
	 */
	public static Font toAwtFont(PdfFont font, int size) throws PDFException {
		Font embedded = embeddedFont(font);
		if (embedded != null) {
			return embedded.deriveFont((float) size);
		}
		String name = font.getFontName();
		int style = styleOf(name);
		String family = familyOf(name);
		if (hasFamily(name)) {
			return new Font(name, Font.PLAIN, size);
		}
		if (hasFamily(family)) {
			return new Font(family, style, size);
		}
		String standard = name.isEmpty() ? null : FontNameMapper.toStandardName(name);
		if (standard == null) {
			standard = name.isEmpty() ? null : FontNameMapper.toStandardName(family);
		}
		String base = standard != null ? standard : name;
		return new Font(logicalFamily(base), styleOf(base) | style, size);
	}

	private static Font embeddedFont(PdfFont font) throws PDFException {
		PdfDictionary fd = font.getFontDescriptor();
		if (fd == null) {
			return null;
		}
		PdfObject program = fd.get("FontFile2"); //$NON-NLS-1$
		if (program == null) {
			program = fd.get("FontFile3"); //$NON-NLS-1$
			PdfObject subtype = program instanceof PdfDictionary ? ((PdfDictionary) program).get("Subtype") : null; //$NON-NLS-1$
			if (subtype == null || !subtype.nameEquals("OpenType")) { //$NON-NLS-1$
				return null;
			}
		}
		if (!(program instanceof PdfStream)) {
			return null;
		}
		try {
			return Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(((PdfStream) program).getDecodedBytes()));
		} catch (FontFormatException | IOException e) {
			// a subset Java cannot read is drawn with the font of its name
			return null;
		}
	}

	/**
	 * The Java logical font of a standard font's family: sans serif for Helvetica, serif for Times,
	 * monospaced for Courier, dialog for the symbol fonts.
	 */
	private static String logicalFamily(String name) {
		String lower = name.toLowerCase(Locale.ROOT);
		if (lower.startsWith("times")) { //$NON-NLS-1$
			return Font.SERIF;
		} else if (lower.startsWith("courier")) { //$NON-NLS-1$
			return Font.MONOSPACED;
		} else if (lower.startsWith("symbol") || lower.startsWith("zapf")) { //$NON-NLS-1$ //$NON-NLS-2$
			return Font.DIALOG;
		}
		return Font.SANS_SERIF;
	}

	private static int styleOf(String name) {
		String lower = name.toLowerCase(Locale.ROOT);
		int style = Font.PLAIN;
		if (lower.contains("bold") || lower.contains("black") || lower.contains("heavy")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			style |= Font.BOLD;
		}
		if (lower.contains("italic") || lower.contains("oblique")) { //$NON-NLS-1$ //$NON-NLS-2$
			style |= Font.ITALIC;
		}
		return style;
	}

	/**
	 * The family part of a PDF font name: "Arial-BoldMT" and "Arial,Bold" give "Arial".
	 */
	private static String familyOf(String name) {
		int cut = name.length();
		for (char c : new char[] { '-', ',' }) {
			int at = name.indexOf(c);
			if (at > 0 && at < cut) {
				cut = at;
			}
		}
		String family = name.substring(0, cut);
		return family.endsWith("MT") ? family.substring(0, family.length() - 2) : family; //$NON-NLS-1$
	}

	private static synchronized boolean hasFamily(String family) {
		if (family == null || family.isEmpty()) {
			return false;
		}
		if (families == null) {
			families = new HashSet<String>();
			for (String f : Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())) {
				families.add(f.toLowerCase(Locale.ROOT));
			}
		}
		return families.contains(family.toLowerCase(Locale.ROOT));
	}
}
