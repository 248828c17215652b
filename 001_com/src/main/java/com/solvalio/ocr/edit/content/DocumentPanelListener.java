package com.solvalio.ocr.edit.content;

import com.solvalio.pdf.dom.IPDFDocument;

/**
 * A side panel that follows the viewer's document and its pages.
 */
public interface DocumentPanelListener {

	void setDocument(IPDFDocument document);

	void closeDocument();

	/**
	 * The content of the page (0-based) changed.
	 */
	void pageChanged(int pageIndex);

	/**
	 * Removes the panel's highlights from the pages.
	 */
	void clearHighlights();
}
