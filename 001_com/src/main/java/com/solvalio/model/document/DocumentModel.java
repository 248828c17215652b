package com.solvalio.model.document;

import com.solvalio.document.OcrDocument;
import com.solvalio.pdf.dom.IPDFDocument;

/**
 * A document the program opened, as its helpers see it: its pages.
 */
public interface DocumentModel extends IPDFDocument {

	public OcrDocument getPage(int index);
}
