package com.solvalio.pdf.resources.fonts;

import com.solvalio.pdf.model.fonts.DocumentFontManager;

/**
 * The resources of a document that hold its fonts: the font table lists the fonts its pages use.
 */
public interface FontResources {

	public DocumentFontManager getFontTable();
}
