package com.solvalio.eb.pagecontext;

import com.solvalio.resources.ContentResources;
import com.solvalio.pdf.pages.PdfPageSource;

/**
 * Pairs a page with the resource set its content refers to; both stay as given.
 */
public class PageContext {
	private PdfPageSource page;
	private ContentResources resources;

	public PageContext(PdfPageSource page, ContentResources resources) {
		this.page = page;
		this.resources = resources;
	}

	public PdfPageSource getPage() {
		return page;
	}

	public ContentResources getResources() {
		return resources;
	}
}
