package com.solvalio.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ObjectException;
import com.solvalio.pdf.objects.PdfDictionary;

import java.awt.image.BufferedImage;

/**
 * Page-level helpers the windows, the OCR and the read-aloud panels use on the program's pages:
 * the page dictionary, re-reading a page after its content changed, and rendering a page for
 * the scan and OCR operations.
 */
public class OcrUtils {

	private OcrUtils() {
	}

	/**
	 * @return the page's dictionary in the document
	 * @throws ObjectException when the page has no dictionary
	 */
	public static PdfDictionary getPageDictionary(PdfPage page) {
		PdfDictionary dict = page.getPageDictionary();
		if (dict == null) {
			throw new ObjectException("Page " + page.getPageIndex() + " has no dictionary"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return dict;
	}

	/**
	 * Drops what was read of the page, so its content is read again on the next paint, and tells
	 * the document's listeners that the page changed.
	 */
	public static void refresh(PdfPage page) {
		page.invalidateRenderCache();
	}

	public static void refreshPage(PdfPage page) {
		refresh(page);
	}

	public static void refreshText(PdfPage page) {
		refresh(page);
	}

	public static void updatePage(PdfPage page) {
		refresh(page);
	}

	/**
	 * @return the page drawn at the given resolution
	 */
	public static BufferedImage render(PdfPage page, int dpi) throws PDFException {
		return page.renderImage(dpi);
	}
}
