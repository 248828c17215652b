package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Batch task that turns each page into an image: the pages are drawn at 150 DPI and each file
 * is replaced by pages of the same size holding those images.
 */
public class BatchRasterizeTask extends BatchDocumentTask {
	private static final int DPI = 150;

	@Override
	protected String getTitle() {
		return LabelBundle.lookup.getString("RasterizePDF"); //$NON-NLS-1$
	}

	@Override
	protected void processDocument(PdfDocumentReader doc) throws PDFException, IOException {
		int count = doc.getPageCount();
		for (int i = 0; i < count; i++) {
			BufferedImage image = doc.getPage(0).renderImage(DPI);
			doc.addImagePage(image, 0, 0, DPI);
			doc.removePage(0);
		}
	}
}
