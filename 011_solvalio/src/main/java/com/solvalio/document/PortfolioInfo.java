package com.solvalio.document;

import com.solvalio.pdf.objects.PdfDictionary;

/**
 * The portfolio of a document: the catalog's Collection dictionary, which presents the embedded
 * files as the document's content.
 */
public class PortfolioInfo {

	private final PdfDictionary collection;

	public PortfolioInfo(PdfDictionary collection) {
		this.collection = collection;
	}
}
