package com.solvalio.document;

import com.solvalio.pdf.font.LayerManager;

/**
 * Reaches the optional content (layers) of a document for the renderers outside this package.
 */
public final class DocumentAccess {

	private DocumentAccess() {
	}

	/**
	 * @return the document's optional content groups and their states.
	 */
	public static LayerManager getLayers(PdfDocument document) {
		return document.getStructure();
	}
}
