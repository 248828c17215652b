package com.solvalio.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.catalog.PageTree;
import com.solvalio.pdf.objects.PdfDictionary;

/**
 * A page of the document the program opens, edits and saves.
 */
public class OcrDocument extends PdfPage {

	protected OcrDocument(PdfDocument document, double width, double height) throws PDFException {
		super(document, width, height);
	}

	OcrDocument(PdfDocument document, PdfDictionary pageDict) throws PDFException {
		super(document, pageDict);
	}

	OcrDocument(PdfDocument document, PdfDictionary page, PageTree pageSource) throws PDFException {
		super(document, page, pageSource);
	}

	/**
	 * @return true if the page holds any text.
	 */
	public boolean hasText() throws PDFException {
		return getText().trim().length() > 0;
	}
}
