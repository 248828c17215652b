package com.solvalio.viewer.document;

import com.solvalio.pdf.fonts.standard.FontManager;

/**
 * A document the viewer edits: new field and annotation fonts are made through its font manager.
 */
public interface EditableDocument {

	public FontManager getFontManager();
}
