package com.solvalio.pdf.dest;

import com.solvalio.document.PdfPage;

/**
 * The page a destination goes to. The page is kept, not its number, so the destination follows
 * the page when pages before it are inserted or deleted.
 */
public class PageRef {
	private final PdfPage page;

	public PageRef(PdfPage page) {
		this.page = page;
	}

	public PdfPage getPage() {
		return page;
	}

	/**
	 * @return the page's number now, counting from 1
	 */
	public int getPageNumber() {
		return page.getPageIndex() + 1;
	}
}
