package com.solvalio.engine;

import com.solvalio.document.CatalogAccess;
import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;

/**
 * Document-level entries the tag panel reads and writes: the catalog and its MarkInfo flag.
 */
public final class RegistrationResult {

	private RegistrationResult() {
	}

	public static PdfDictionary getCatalog(PdfDocument document) throws PDFException {
		return CatalogAccess.getCatalog(document);
	}

	/**
	 * Sets the catalog's MarkInfo Marked flag, which says the document is a tagged PDF.
	 */
	public static void setTaggedPDF(PdfDocument document, boolean tagged) throws PDFException {
		PdfDictionary catalog = getCatalog(document);
		PdfDictionary markInfo = catalog.getAs("MarkInfo", PdfDictionary.class); //$NON-NLS-1$
		if (markInfo == null) {
			markInfo = new PdfDictionary();
			catalog.put("MarkInfo", markInfo); //$NON-NLS-1$
		}
		markInfo.put("Marked", new PdfBoolean(tagged)); //$NON-NLS-1$
	}
}
