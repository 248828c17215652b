package com.solvalio.pdf.objects;

/**
 * Wraps a page dictionary.
 */
public class PageObject extends GenericDictionary {

	public PageObject(PdfDictionary dictionary) {
		super(dictionary);
	}
}
