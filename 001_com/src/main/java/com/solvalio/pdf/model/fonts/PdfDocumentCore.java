package com.solvalio.pdf.model.fonts;

import com.solvalio.document.PdfDocumentReader;

/**
 * The document as its font classes see it: the document and the fonts it holds.
 */
public class PdfDocumentCore {
	private final PdfDocumentReader reader;
	private DocumentFontManager fontManager;

	public PdfDocumentCore(PdfDocumentReader reader) {
		this.reader = reader;
	}

	public PdfDocumentReader getReader() {
		return reader;
	}

	public synchronized DocumentFontManager getFontManager() {
		if (fontManager == null) {
			fontManager = new DocumentFontManager(this);
		}
		return fontManager;
	}
}
