package com.solvalio.pdf.dialogs;

import com.solvalio.document.PdfDocumentReader;

/**
 * Drops what a document keeps cached for writing, before a long run (OCR) adds to its pages, so
 * the run starts with the memory free.
 */
public class DocumentCacheUtil {

	private DocumentCacheUtil() {
	}

	/**
	 * Drops the cached font objects of the document's writer.
	 */
	public static void clearFonts(PdfDocumentReader reader) {
		reader.resetCache();
	}

	/**
	 * Drops the cached resource objects of the document's writer.
	 */
	public static void clearResourceMaps(PdfDocumentReader reader) {
		reader.resetCache();
	}
}
