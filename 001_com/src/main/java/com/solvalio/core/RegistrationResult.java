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
}
