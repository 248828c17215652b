package com.solvalio.pdf.forms.appearance;

import com.solvalio.core.document.PdfDocument;
import com.solvalio.core.fonts.FontInstance;
import com.solvalio.core.fonts.StandardFont;
import com.solvalio.core.fonts.StandardFonts;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font.DocumentContext;
import com.solvalio.pdf.font.FontFactory;
import com.solvalio.pdf.font.PdfFont;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.io.IOException;
import java.util.Vector;

public class PdfUtils {
	/**
	 * Write out a list of strings as a PDF array of strings, one string per line.
	 * @param oStrings the strings to write
	 * @param os the output stream
	 * @throws IOException
	 */
	public static void writeStringArray(Vector<String> oStrings, PdfWriter os) throws IOException {
		os.writeString("[\n");
		for (int i = 0; i < oStrings.size(); ++i) {
			os.writeString("(");
			os.write(PdfString.encode(new PdfString(oStrings.get(i)).getBytes(), false, false));
			os.writeString(")\n");
		}
		os.writeString("]\n");
	}

	/**
	 * Finds a font to use either by name or the default Helvetica.
	 * @param pdfBox the form manager
	 * @param sFontName the name of the font
	 * @param size the font size
	 * @return the font
	 */
	public static FontInstance findFont(FormManager pdfBox, String sFontName, float size) {
		StandardFont font = null;
		
		// See if the font is a standard font.
		if (!ColorUtil.isEmpty((Object) sFontName)) {
			font = StandardFonts.get(sFontName);
			
			if (font == null) {
				// Not a standard font. See if it is one of the document's fonts already.
				try {
					// Look for a font that is embedded whose name matches the PDF font.
					FontInstance loadedFont = findFontByName(pdfBox, sFontName, size);
					if (loadedFont != null) {
						return loadedFont;
					}
				} catch (PDFException e) {
					e.printStackTrace();
				}

				try {
					// See if the file has an WinAnsi font.  Try to use it.
					FontInstance winAnsiFont = findWinAnsiFont(pdfBox, sFontName, size);
					if (winAnsiFont != null) {
						return winAnsiFont;
					}
				} catch (PDFException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (font == null) {
			font = StandardFonts.get("Helvetica");
		}
		
		try {
			PdfDictionary fontDict = pdfBox.getFontDictionary(font, true);
			return ((DocumentContext)((PdfDocument)pdfBox.getDocument()).getContext()).getFontLoader().loadFont(fontDict, size, null);
		} catch (PDFException e) {
		}
		
		return FontFactory.getDefaultFont();
	}

	private static FontInstance findFontByName(FormManager pdfBox, String sFontName, float size) throws PDFException {
		for (PdfFont font : pdfBox.getDocumentResources().getFontResources().getLoadedFonts()) {
			if (font.getEmbeddedData() != null) {
				FontInstance loadedFont = font.getFontInstance();
				
				if (!loadedFont.isSubset() && ColorUtil.isEqual(sFontName, loadedFont.getFontName())) {
					return loadedFont.deriveFont(size);
				}
			}
		}

		return null;
	}

	private static FontInstance findWinAnsiFont(FormManager pdfBox, String sFontName, float size) throws PDFException {
		// See if the file has an WinAnsi font.  Try to use it.
		PdfFont winAnsiFont = pdfBox.getDocumentResources().getFontResources().findFont(sFontName, "WinAnsiEncoding");
		if (winAnsiFont != null) {
			return winAnsiFont.getFontInstance().deriveFont(size);
		}
		
		return null;
	}
}
