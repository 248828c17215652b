package com.solvalio.model.document;

import com.solvalio.pdf.PDFException;

/**
 * Readies a page of a document to be read from as it shows, as the page of a PDF stamp is.
 */
public class DocumentHelper {

	private DocumentHelper() {
	}

	/**
	 * Draws the form fields of the page into its content (drawFields), so their values show with
	 * it; fields that are not displayed are drawn only with drawNonDisplayed.
	 */
	public static void prepare(DocumentModel document, int pageIndex, boolean drawFields, boolean drawNonDisplayed)
			throws PDFException {
		document.getPage(pageIndex).paintFields(drawFields, drawNonDisplayed);
	}
}
