package com.solvalio.preflight.engine;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

/**
 * One page as preflight sees it: its dictionary and its content.
 */
public class PageEntry {
	private PdfDictionary pageDictionary;
	private PdfObject contents;

	public PageEntry(PdfDictionary pageDictionary, PdfObject contents) {
		this.pageDictionary = pageDictionary;
		this.contents = contents;
	}

	public PdfDictionary getPageDictionary() {
		return pageDictionary;
	}
}
