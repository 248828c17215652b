package com.solvalio.pdf.objects;

/**
 * Wraps the document catalog.
 */
public class CatalogObject extends GenericDictionary {

	public CatalogObject(PdfDictionary dictionary) {
		super(dictionary);
	}
}
