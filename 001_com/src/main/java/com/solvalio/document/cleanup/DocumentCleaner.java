package com.solvalio.document.cleanup;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.RegistrationResult;
import com.solvalio.pdf.PDFException;

/**
 * Cleans a document after pages were taken out of it.
 */
public class DocumentCleaner {

	private DocumentCleaner() {
	}

	/**
	 * Drops the objects nothing refers to any more, such as the resources of removed pages.
	 */
	public static void clean(PdfDocument document) throws PDFException {
		RegistrationResult.prepareForSave(document);
	}
}
