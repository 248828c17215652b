package com.solvalio.editing;

import com.solvalio.document.PdfDocumentReader;

/**
 * A viewer whose document's page content can be edited: the content tree and the property
 * actions work on its document.
 */
public interface EditingViewer {

	PdfDocumentReader getDocument();
}
