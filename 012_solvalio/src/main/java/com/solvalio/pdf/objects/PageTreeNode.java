package com.solvalio.pdf.objects;

/**
 * Wraps a page tree node (/Type /Pages).
 */
public class PageTreeNode extends GenericDictionary {

	public PageTreeNode(PdfDictionary dictionary) {
		super(dictionary);
	}
}
