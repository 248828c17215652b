package com.solvalio.ocr.page.model;

import com.solvalio.pdf.PDFException;

/**
 * An image a page's content draws.
 */
public interface ImageData extends ContentItem {

	/**
	 * Prepares the image for the document being written.
	 */
	void process() throws PDFException;
}
