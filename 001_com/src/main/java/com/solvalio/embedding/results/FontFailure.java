package com.solvalio.embedding.results;

import com.solvalio.pdf.objects.PdfDictionary;

/**
 * A font that could not be processed: its font dictionary and the reason.
 */
public class FontFailure {
	private final PdfDictionary fontKey;
	private final String message;

	public FontFailure(PdfDictionary fontKey, String message) {
		this.fontKey = fontKey;
		this.message = message;
	}

	/**
	 * @return the font dictionary of the font
	 */
	public PdfDictionary getFontKey() {
		return fontKey;
	}

	public String getMessage() {
		return message;
	}
}
