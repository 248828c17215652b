package com.solvalio.model.labels;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.RegistrationResult;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.PageLabelSet;

/**
 * Reads the page label of a page from the document's page label ranges.
 */
public class PageLabelReader {

	private PageLabelReader() {
	}

	/**
	 * @return the label of the range the page (zero-based) is in, or null if the document labels
	 *         it with its plain number or its labels cannot be read (which is logged)
	 */
	public static PageLabelSet.Entry getLabel(PdfDocument document, int pageIndex) {
		try {
			return RegistrationResult.getPageLabel(document, pageIndex);
		} catch (PDFException e) {
			Logger.log(e);
			return null;
		}
	}
}
