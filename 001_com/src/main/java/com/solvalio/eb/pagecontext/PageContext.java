/*
 * Holds a page source with its resources; both are set once by the constructor and only read
 * through the two getters.
 */
package com.solvalio.eb.pagecontext;

import com.solvalio.pdf.page.resources.Resources;
import com.solvalio.pdf.source.PdfPageSource;

public class PageContext {
	private PdfPageSource page;
	private Resources resources;

	public PageContext(PdfPageSource page, Resources resources) {
		this.page = page;
		this.resources = resources;
	}

	public PdfPageSource getPage() {
		return page;
	}

	public Resources getResources() {
		return resources;
	}
}
