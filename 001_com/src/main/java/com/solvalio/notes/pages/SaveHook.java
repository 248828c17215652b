package com.solvalio.notes.pages;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a document to the stream of a save; a page panel controller keeps a list of them.
 */
public interface SaveHook {

	void save(PdfDocumentReader doc, FileOutputStream fileStream) throws IOException, PDFException;
}
