/*
 * Keeps one FormXObject per font dictionary, so repeated lookups return the same object. Every new
 * entry is built with the FontSource given to the constructor.
 */
package com.solvalio.pdf.standardfonts;

import com.solvalio.mb.document.FormXObject;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;

import java.util.Hashtable;

public class FontCache {
	private Hashtable<PdfDictionary, FormXObject> fontCache = new Hashtable<PdfDictionary, FormXObject>();
	private FontSource source;

	public FontCache(FontSource source) {
		this.source = source;
	}

	public FormXObject getFont(PdfDictionary rawImage, subEndKey expl) throws PDFException {
		// Hashtable matches keys by the dictionary's equals and hashCode, and throws
		// NullPointerException for a null rawImage.
		FormXObject bmp = fontCache.get(rawImage);
		if(bmp != null)
			return bmp;
		
		bmp = new FormXObject(rawImage, expl, source);
		fontCache.put(rawImage, bmp);
		return bmp;
		
	}

	public void clear() {
		fontCache.clear();
	}
}
