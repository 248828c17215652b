package com.solvalio.preflight.engine;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdfx.model.PreflightPage;

/**
 * One page as preflight sees it: its dictionary and its content. It is the page the PDF/X checks
 * see too.
 */
public class PageEntry extends PreflightPage {
	private PdfDictionary pageDictionary;
	private PdfObject contents;

	public PageEntry(PdfDictionary pageDictionary, PdfObject contents) {
		super(pageDictionary);
		this.pageDictionary = pageDictionary;
		this.contents = contents;
	}

	public PdfDictionary getPageDictionary() {
		return pageDictionary;
	}
}
