package com.solvalio.eb.pagecontext;

import com.solvalio.pdf.objects.PdfContentStream;

/**
 * Ties a content stream to the page and resources it refers to.
 */
public class ContentWithContext {
	private PdfContentStream content;
	private PageContext context;

	public ContentWithContext(PdfContentStream content, PageContext context) {
		this.content = content;
		this.context = context;
	}

	public PdfContentStream getContent() {
		return content;
	}

	public PageContext getContext() {
		return context;
	}
}
