/*
 * Reads a font dictionary's /ToUnicode entry into a CMap and gives it to a FontSink, then, for
 * Type0 composite fonts, looks up the first descendant font. The ToUnicode entry may be an
 * embedded stream or the name of a CMap bundled as a resource; unreadable entries are logged and
 * ignored.
 */
package com.solvalio.pdf.fonts;

import com.solvalio.fonts.type3.CMap;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.support.FontException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.logging.Logger;

import java.io.InputStream;

public class Type0FontLoader {
	public static final String TYPE0 = "Type0";
	public static final String TYPE1 = "Type1";
	public static final String TYPE3 = "Type3";
	public static final String TRUE_TYPE = "TrueType";
	public static final String CID_FONT_TYPE0 = "CIDFontType0";
	public static final String CID_FONT_TYPE2 = "CIDFontType2";

	/**
	 * ToUnicode is read before the subtype test, so the sink receives it for any font subtype; a
	 * FontException from the descendant lookup is printed rather than thrown.
	 */
	public void load(PdfDictionary fontDictionary, FontSink fontSink) throws PDFException {
		CMap toUnicode = readToUnicode(fontDictionary);
		if (toUnicode != null)
			fontSink.setToUnicode(toUnicode);

		if (isType0(fontDictionary)) {
			try {
				loadDescendant(fontDictionary, fontSink);
			} catch (FontException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadDescendant(PdfDictionary fontDictionary, FontSink fontSink) throws PDFException, FontException {
		getDescendantFont(fontDictionary);
	}

	private PdfDictionary getDescendantFont(PdfDictionary fontDictionary) throws PDFException, FontException {
		// A missing DescendantFonts array throws IllegalArgumentException, which load does not
		// catch, so it reaches the caller.
		PdfArray a = fontDictionary.getAs("DescendantFonts", PdfArray.class);
		if (a == null)
			throw new IllegalArgumentException("Composite font dictionary has no descenedant fonts array");

		// Only the first descendant is examined; a non-dictionary entry yields null.
		PdfObject obj = a.get(0);

		if (obj instanceof PdfDictionary)
			return (PdfDictionary) obj;

		return null;
	}

	private static boolean isType0(PdfDictionary dict) throws PDFException {
		if (dict.get("Subtype") != null && dict.get("Subtype").isName(TYPE0))
			return true;

		return false;
	}

	/**
	 * A stream is parsed directly, a name is loaded from /cmaps/<name>, and anything else, a
	 * missing resource or any Throwable gives null.
	 */
	private static CMap readToUnicode(PdfDictionary dict) {
		try {
			PdfObject fromUnicodeObj = dict.get("ToUnicode");
			if (fromUnicodeObj == null)
				return null;

			if (fromUnicodeObj instanceof PdfStream)
				return new CMap((PdfStream) fromUnicodeObj, false);

			if (!(fromUnicodeObj instanceof PdfName))
				return null;

			// A named ToUnicode CMap is loaded from the bundled resources
			InputStream is = CMapResources.class.getResourceAsStream("/cmaps/" + ((PdfName) fromUnicodeObj).getName());
			if (is == null)
				return null;

			return new CMap(is, true);
		} catch (Throwable t) {
			Logger.error(t);
			return null;
		}
	}
}
