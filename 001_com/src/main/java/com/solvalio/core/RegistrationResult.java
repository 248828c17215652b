package com.solvalio.core;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFException;

/**
 * Page steps of the editor on an open document.
 */
public class RegistrationResult {

	private RegistrationResult() {
	}

	/**
	 * Labels the pages (zero-based) with the prefix and style, numbered from start in their order;
	 * the other pages keep their labels.
	 */
	public static void applyPageLabels(PdfDocument document, int[] pageIndexes, String prefix, String style, int start)
			throws PDFException {
		com.solvalio.document.RegistrationResult.setPageLabels(document, pageIndexes, prefix, style, start);
	}

	/**
	 * Sets the modified flag of the document a page's content belongs to: false after a step that
	 * only readied a document to be read from (a stamp's source, say), so nothing asks to save it.
	 */
	public static void process(PdfDocument document, boolean modified) {
		document.setModified(modified);
	}
}
