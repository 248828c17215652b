package com.solvalio.preflight.core;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.objects.PdfDictionary;

import java.util.Vector;

/**
 * The document a preflight run checks: its trailer, catalog, version and pages, read when the run
 * began.
 */
public class PreflightDocument {
	public PdfDocument source;
	public PdfDictionary trailer;
	public PdfDictionary catalog;
	public String pdfVersion;
	public Vector pages;

	/**
	 * @param pages one entry per page, in page order.
	 */
	public PreflightDocument(PdfDocument source, PdfDictionary trailer, PdfDictionary catalog, String pdfVersion, Vector pages) {
		this.source = source;
		this.trailer = trailer;
		this.catalog = catalog;
		this.pdfVersion = pdfVersion;
		this.pages = pages;
	}
}
