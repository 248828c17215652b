/*
 * Pairs a PDF content reference with its PageContext; both are fixed at construction and only read
 * through getters.
 */
package com.solvalio.eb.pagecontext;

import com.solvalio.pdf.objects.PdfReference;

public class ContentWithContext {
	private PdfReference content;
	private PageContext context;

	public ContentWithContext(PdfReference content, PageContext context) {
		this.content = content;
		this.context = context;
	}

	public PdfReference getContent() {
		return content;
	}

	public PageContext getContext() {
		return context;
	}
}
