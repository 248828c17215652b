package com.solvalio.pdf.forms;

import com.solvalio.core.doc.DocumentModel;
import com.solvalio.core.font.Base14Font;
import com.solvalio.core.font.Base14Fonts;
import com.solvalio.core.font.FontMetrics2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.loader.AnnotRect;
import com.solvalio.pdf.fonts.loader.FontEncoder;
import com.solvalio.pdf.fonts.loader.PdfFontFactory;
import com.solvalio.pdf.stream.HexEncoder;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.PdfWriter;

import java.io.IOException;
import java.util.Vector;

public class FormUtils {

	/**
	 * Write out the given strings as an array of the form
	 * '[(str1) (str2)....(strn)]', one entry per line.
	 * @param strings A vector of strings.
	 * @param writer the output stream to write out to.
	 * @throws IOException if there is a problem writing to the given writer.
	 */
	public static void writeArray(Vector<String> strings, PdfWriter writer) throws IOException {
		// Each entry goes on its own line. An empty vector writes "[\n]\n".
		writer.writeString("[\n"); //$NON-NLS-1$

		// Loop through each string, encode it and write it
		// between parentheses
		for (int i = 0; i < strings.size(); i++) {

			writer.writeString("("); //$NON-NLS-1$
			writer.write(HexEncoder.encode(new HexEncoder(strings.get(i)).toBytes(), false, false));
			writer.writeString(")\n"); //$NON-NLS-1$
		}

		writer.writeString("]\n"); //$NON-NLS-1$
	}

	/**
	 * Lookup order is base-14 name, then a non-subset document font with that exact name, then a
	 * WinAnsiEncoding font with that name, then Helvetica. Lookup errors are printed and the next
	 * step is tried. A failure creating the font returns the default font.
	 */
	public static FontMetrics2 findFont(FieldContext docForms, String base14Name, float size) {
		Base14Font base14 = null;
		if (!ColorUtil.isEmpty((Object) base14Name)) {
			base14 = Base14Fonts.lookup(base14Name);
			if (base14 == null) {
				// Could not map the name directly to a base 14 font.
				// Look for a font with the same name in the document's font list.
				try {
					FontMetrics2 newFont = findInstalledFont(docForms, base14Name, size);
					
					if (newFont != null) {
						return newFont;
					}
				} catch (PDFException e1) {
					e1.printStackTrace();
				}
				
				// Next, look up a font with the same name and WinAnsiEncoding.
				try {
					FontMetrics2 newFont = findEncodedFont(docForms, base14Name, size);
					
					if (newFont != null) {
						return newFont;
					}
				} catch (PDFException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		// If we reach this point, we'll load whatever value we have for base14 and make sure change it to at least Helvetica
		// if we have null.
		if (base14 == null) {
			// A null or empty name, or one that no lookup matched, falls back to Helvetica.
			base14 = Base14Fonts.lookup("Helvetica");
		}
		
		try {
			PdfDictionary dictionary = docForms.getFontDictionary(base14, true);
			
			return ((AnnotRect)((DocumentModel) docForms.getDocument()).getRenderer()).getFontFactory().createFont(dictionary, size, null);
		} catch (PDFException e) {
			return PdfFontFactory.getDefaultFont();
		}
	}

	/**
	 * Find a font in the document's font list whose name matches the given name.
	 * 
	 * @param docForms document form context
	 * @param base14Name the font name to look for.
	 * @param size the font size to assign to the new FontMetrics2 object.
	 * @return new FontMetrics2 object based on fontName that can be used for the associated field, otherwise null.
	 * @throws PDFException 
	 */
	private static FontMetrics2 findInstalledFont(FieldContext docForms, String base14Name, float size) throws PDFException {
		for (FontEncoder curEncoder : docForms.getResourceManager().getFontCache().getFonts()) {
			
			if (curEncoder.getFontData() != null) {
				FontMetrics2 fontMetrics = curEncoder.getFontMetrics();

				// A subset font holds only the glyphs already used, so it cannot render arbitrary
				// field text.
				if (fontMetrics.isSubset()) {
					continue;
				}
				
				if (ColorUtil.isEqual(base14Name, fontMetrics.getFontName())) {
					// The cached metrics are resized to the requested size rather than used as
					// they are.
					return fontMetrics.deriveSize(size);
				}
			}
		}
		
		return null;
	}

	/**
	 * Finds a FontMetrics2 object for the font with the given name and WinAnsiEncoding.
	 * @param docForms document form context
	 * @param psName the font name to look for.
	 * @param size the font size to assign to the new FontMetrics2 object.
	 * @return A FontMetrics2 object corresponding to the font that matches the specified font name, or 
	 * null if no such font is found.
	 * @throws PDFException 
	 */
	private static FontMetrics2 findEncodedFont(FieldContext docForms, String psName, float size) throws PDFException {
		FontEncoder curEncoder = docForms.getResourceManager().getFontCache().findFont(psName, "WinAnsiEncoding");
		
		if (curEncoder != null) {
			return curEncoder.getFontMetrics().deriveSize(size);
		} else {
			return null;
		}
	}
}
