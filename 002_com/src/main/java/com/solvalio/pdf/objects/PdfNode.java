/*
 * Methods for a node to set its owner and value and to reach its document, resources and parent.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.content.PdfDocument;

public interface PdfNode {
	void setOwner(PdfNode owner);

	void setValue(PdfObject value);

	PdfDocument getDocument();

	PdfReference getResources();

	PdfNode getParent();
}
