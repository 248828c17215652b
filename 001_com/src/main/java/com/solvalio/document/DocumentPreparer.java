package com.solvalio.document;

import com.solvalio.pdf.PDFException;

/**
 * Readies a document to be written out or processed whole (an extracted part, say, or one about
 * to be optimized): prepare drops the objects nothing refers to any more, as prepareForSave does;
 * finish counts the prepared document as unchanged.
 */
public class DocumentPreparer extends RegistrationResult {

	private DocumentPreparer() {
		super(null);
	}

	public static void prepare(PdfDocument document) throws PDFException {
		prepareForSave(document);
	}

	public static void finish(PdfDocument document) {
		document.setModified(false);
	}

	/**
	 * Sets the modified flag of a document, such as one just opened from a new part.
	 */
	public static void markChanged(PdfDocument document, boolean modified) {
		document.setModified(modified);
	}
}
