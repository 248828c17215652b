package com.solvalio.word;

import com.solvalio.document.PdfDocument;
import com.solvalio.metadata.DocumentProperties;
import com.solvalio.pdf.PDFException;

import java.io.IOException;

/**
 * A parsed Word document, ready to be laid out on the pages of a PDF document.
 */
public abstract class WordContent {

	/**
	 * @return the document's properties; never null, a missing property is null.
	 */
	public abstract DocumentProperties getProperties();

	/**
	 * Lays the document out on new pages added to the PDF document.
	 */
	public abstract void render(PdfDocument document) throws IOException, WordException, PDFException;
}
