package com.solvalio.pdf.annots.model;

import com.solvalio.document.PdfPage;

/**
 * Supplies the page a page dialog previews.
 */
public interface PageSource {

	PdfPage getPreviewPage();
}
