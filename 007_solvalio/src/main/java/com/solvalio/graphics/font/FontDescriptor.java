package com.solvalio.graphics.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;

/**
 * The entries of a PDF font descriptor dictionary, read once when the descriptor is built.
 * Ascent, descent and the missing width are in thousandths of text space; the descent is
 * negative below the baseline.
 */
public class FontDescriptor {
	/**
	 * Flags bit for fonts whose glyphs lie outside the standard Latin character set.
	 */
	public static final int FLAG_SYMBOLIC = 4;

	private String fontName;
	private String fontFamily;
	private int flags;
	private float ascent;
	private float descent;
	private int missingWidth = -1;
	private PdfStream fontFile;
	private PdfStream fontFile2;
	private PdfStream fontFile3;

	public FontDescriptor(PdfDictionary dict) throws PDFException {
		fontName = dict.getString("FontName");
		fontFamily = dict.getString("FontFamily");
		flags = intEntry(dict, "Flags", 0);
		ascent = (float) numberEntry(dict, "Ascent");
		descent = (float) numberEntry(dict, "Descent");
		missingWidth = intEntry(dict, "MissingWidth", -1);
		fontFile = streamEntry(dict, "FontFile");
		fontFile2 = streamEntry(dict, "FontFile2");
		fontFile3 = streamEntry(dict, "FontFile3");
	}

	private static int intEntry(PdfDictionary dict, String key, int absent) throws PDFException {
		PdfObject value = dict.get(key);
		return value == null ? absent : value.intValue();
	}

	private static double numberEntry(PdfDictionary dict, String key) throws PDFException {
		PdfObject value = dict.get(key);
		return value == null ? 0 : value.doubleValue();
	}

	private static PdfStream streamEntry(PdfDictionary dict, String key) throws PDFException {
		PdfObject value = dict.get(key);
		return value instanceof PdfStream ? (PdfStream) value : null;
	}

	/**
	 * The PostScript name of the font, e.g. "ABCDEF+Helvetica-Bold"; null when absent.
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * The family name, e.g. "Helvetica"; null when the descriptor has no FontFamily.
	 */
	public String getFontFamily() {
		return fontFamily;
	}

	/**
	 * The Flags entry, 0 when absent.
	 */
	public int getFlags() {
		return flags;
	}

	public boolean isSymbolic() {
		return (flags & FLAG_SYMBOLIC) != 0;
	}

	public float getAscent() {
		return ascent;
	}

	public float getDescent() {
		return descent;
	}

	/**
	 * The MissingWidth entry, or -1 when the descriptor has none.
	 */
	public int getMissingWidth() {
		return missingWidth;
	}

	/**
	 * The embedded Type 1 program, or null.
	 */
	public PdfStream getFontFile() {
		return fontFile;
	}

	/**
	 * The embedded TrueType program, or null.
	 */
	public PdfStream getFontFile2() {
		return fontFile2;
	}

	/**
	 * The embedded program whose kind its Subtype names (Type1C, CIDFontType0C, OpenType), or
	 * null.
	 */
	public PdfStream getFontFile3() {
		return fontFile3;
	}

	/**
	 * True when any of FontFile, FontFile2 or FontFile3 is present.
	 */
	public boolean isEmbedded() {
		return fontFile != null || fontFile2 != null || fontFile3 != null;
	}
}
