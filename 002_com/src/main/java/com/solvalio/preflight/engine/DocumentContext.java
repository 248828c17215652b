package com.solvalio.preflight.engine;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.objects.PdfDictionary;

import java.util.Vector;

/**
 * The document a preflight run verifies: its trailer, catalog, version and pages.
 */
public class DocumentContext {
	private PdfDocument document;
	private PdfDictionary trailer;
	private PdfDictionary catalog;
	private String pdfVersion;
	private Vector pages;

	/**
	 * @param pages the {@link PageEntry} of each page, in order.
	 */
	public DocumentContext(PdfDocument document, PdfDictionary trailer, PdfDictionary catalog, String pdfVersion, Vector pages) {
		this.document = document;
		this.trailer = trailer;
		this.catalog = catalog;
		this.pdfVersion = pdfVersion;
		this.pages = pages;
	}
}
