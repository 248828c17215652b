package com.solvalio.document.xref;

import com.solvalio.document.PdfPage;

/**
 * The owner of the form widgets of one page: every widget the page loads from its Annots array
 * is given the page's one helper, through which it reaches the page it is on.
 */
public class PageAnnotationHelper {
	private PdfPage page;

	public PageAnnotationHelper(PdfPage page) {
		this.page = page;
	}

	public PdfPage getPage() {
		return page;
	}
}
