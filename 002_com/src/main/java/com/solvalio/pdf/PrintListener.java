package com.solvalio.pdf;

import com.solvalio.pdf.model.DocumentModel;

/**
 * Told by a document as each page is sent to the printer.
 */
public interface PrintListener {
	/**
	 * Called before the page at pageIndex (0-based) of the document is printed.
	 */
	public void pagePrinting(DocumentModel document, int pageIndex);
}
