package com.solvalio.pdfViewer.render;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.compare.CompareOverlayOptions;

/**
 * The state of the page views while another document is laid over the bean's own to compare
 * them, with the options of the overlay.
 */
public class CompareOverlayState extends RenderState {

	private final PdfDocument compareDocument;
	private final CompareOverlayOptions options;

	public CompareOverlayState(PdfDocument compareDocument, CompareOverlayOptions options) {
		this.compareDocument = compareDocument;
		this.options = options;
	}
}
