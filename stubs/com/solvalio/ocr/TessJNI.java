/*
 * Stand-in for the native OCR engine's Java side, which the tree does not hold and no registry
 * serves. No engine is installed: nothing is recognised on any page.
 */
package com.solvalio.ocr;

import com.solvalio.document.PdfPage;

public class TessJNI {

	/**
	 * @return the text recognised on the page: none.
	 */
	public String performOCR(String language, PdfPage page, int dpi, Object options) throws OCRException {
		return ""; //$NON-NLS-1$
	}
}
