package com.solvalio.document;

import com.solvalio.pdf.PDFException;

/**
 * A new document with no pages yet, made for designing a form from scratch: the reader's own
 * document class, started empty.
 */
public class FormDocument extends PdfDocumentReader {

	public FormDocument() throws PDFException {
		super();
	}
}
