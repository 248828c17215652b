package com.solvalio.document;

import com.solvalio.pdf.PDFException;

/**
 * The page steps of RegistrationResult, with the step that follows writing a document out.
 */
public class PageEditor extends RegistrationResult {

	private PageEditor() {
		super(null);
	}

	/**
	 * Called once the document was written to a copy: as syncResources, the objects nothing refers
	 * to are dropped and the modified flag set.
	 */
	public static void commitChanges(PdfDocument document, boolean modified) throws PDFException {
		syncResources(document, modified);
	}
}
