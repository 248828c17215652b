package com.solvalio.pdf.model.fonts;

/**
 * A document as the font dialogs see it: it holds the fonts its pages use.
 */
public interface FontContainer {

	public DocumentFontManager getFontManager();
}
