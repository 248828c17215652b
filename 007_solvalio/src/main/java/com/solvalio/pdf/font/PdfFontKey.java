/*
 * Wraps a PdfFont so it can serve as a map or set key: the hash is built from the dictionary's
 * BaseFont, Subtype and an encoding summary, and equality defers to FontMatcher on the two
 * dictionaries.
 */
package com.solvalio.pdf.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.logging.Logger;

public class PdfFontKey {
	private PdfFont font;

	public PdfFontKey(PdfFont font) {
		this.font = font;
	}

	public PdfFont getFont() {
		return font;
	}

	/**
	 * A PDFException while reading prints its trace and hashes the string built so far, such as
	 * the BaseFont name alone.
	 */
	public int hashCode() {
		String s = ""; //$NON-NLS-1$

		try {
			PdfDictionary dict = font.getDictionary();

			PdfName name = (PdfName) dict.get("BaseFont"); //$NON-NLS-1$
			if (name != null)
				s = name.getName();

			name = (PdfName) dict.get("Subtype"); //$NON-NLS-1$
			if (name != null)
				s += name.getName();

			PdfObject enc = dict.get("Encoding"); //$NON-NLS-1$
			if (enc != null)
				s += encodingKey(enc);
		} catch (PDFException e) {
			e.printStackTrace();
		}

		return s.hashCode();
	}

	/**
	 * Any exception during matching is logged and the keys count as unequal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof PdfFontKey) {
			PdfFontKey fk2 = (PdfFontKey) obj;
			try {
				return FontMatcher.fontsMatch(font.getDictionary(), fk2.font.getDictionary());
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		return false;
	}

	/**
	 * Builds the same summary as PdfFont's encodingKey, so a key and the font it wraps produce
	 * equal hash codes.
	 */
	private static String encodingKey(PdfObject enc) {
		if (enc instanceof PdfName)
			return ((PdfName) enc).getName();

		if (enc instanceof PdfDictionary) {
			PdfDictionary dict = (PdfDictionary) enc;
			try {
				String s = ""; //$NON-NLS-1$

				PdfName name = (PdfName) dict.get("BaseEncoding"); //$NON-NLS-1$
				if (name != null)
					s += name.getName();

				PdfArray diffs = (PdfArray) dict.get("Differences"); //$NON-NLS-1$
				if (diffs != null) {
					for (int i = 0; i < diffs.size(); ++i) {
						PdfObject elem = diffs.get(i);
						if (elem instanceof PdfName)
							return s + ((PdfName) elem).getName() + diffs.size();
					}
				}

				return s;
			} catch (PDFException e) {
			}
		}

		return ""; //$NON-NLS-1$
	}

}
