package com.solvalio.pdfx.model;

import com.solvalio.pdf.objects.PdfDictionary;

/**
 * One page as the PDF/X checks see it: its page dictionary.
 */
public class PreflightPage {
	public PdfDictionary dictionary;

	public PreflightPage(PdfDictionary dictionary) {
		this.dictionary = dictionary;
	}
}
