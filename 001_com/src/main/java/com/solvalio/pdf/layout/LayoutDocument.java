/*
 * Entry point to a document's page layout: create builds a PageLayout from a PDF reader and passes
 * on its I/O, text-location and PDF exceptions.
 */
package com.solvalio.pdf.layout;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;

import java.io.IOException;
import java.util.List;

import javax.swing.text.BadLocationException;

public interface LayoutDocument {
	
	List<PageContent> getPages();

	static LayoutDocument create(PdfDocumentReader reader) throws IOException, BadLocationException, PDFException {
		return new PageLayout(reader);
	}

}
