package com.solvalio.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;

/**
 * Reaches a document's catalog (the trailer's Root dictionary) for the editor's panels outside
 * this package.
 */
public final class CatalogAccess {

	private CatalogAccess() {
	}

	public static PdfDictionary getCatalog(PdfDocument document) throws PDFException {
		return document.getCatalog();
	}
}
