/*
 * Declares a node of a content tree that can validate itself, insert or move a child node at a
 * given index, and expose its backing PDF dictionary.
 */
package com.solvalio.pdfStudio.speech;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;

public interface ContentNode {
	
	void validate() throws PDFException;
	
	void insertChild(ContentNode child, int insertionIndex) throws PDFException;
	
	void moveChild(ContentNode child, int targetIndex) throws PDFException;
	
	PdfDictionary getContent();

}
