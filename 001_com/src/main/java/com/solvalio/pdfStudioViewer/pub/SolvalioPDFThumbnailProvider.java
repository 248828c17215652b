/*
 * Renders one PDF page to PNG bytes that fit inside a thumbnailSize square, returning an empty
 * array if anything fails.
 */
package com.solvalio.pdfStudioViewer.pub;

import com.solvalio.document.PdfDocument;
import com.solvalio.licensing.LicenseManager;
import com.solvalio.pdf.errors.PDFErrorHandling;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class SolvalioPDFThumbnailProvider {

	public static byte[] generateThumbnail(byte[] pdfBuffer, int page, int thumbnailSize) {
		try {
			try (ByteArrayInputStream bais = new ByteArrayInputStream(pdfBuffer)) {
				// Turn the error handling on, so that malformed pdf throws a
				// PDFException instead of silently being fixed
				PDFErrorHandling.setThrowParseException(true);

				// The license handler is set again on every call, before the document is opened.
				LicenseManager.setLicenseHandler((e) -> {PdfDocument.handleLicense(e);});
				
				PdfDocument pdfDoc = new PdfDocument(bais, null);
				
				// The larger ratio makes both sides fit. A 612x792 page at size 200 gives a ratio
				// of 3.96 and a 154x200 image.
				double scaleFactor = Math.max(pdfDoc.getPage(page).getPageWidth() / thumbnailSize,
						pdfDoc.getPage(page).getPageHeight() / thumbnailSize);
				BufferedImage bi = pdfDoc.getPage(page).getImage((int) (pdfDoc.getPage(page).getPageWidth() / scaleFactor),
						(int) (pdfDoc.getPage(page).getPageHeight() / scaleFactor), false);

				try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
					ImageIO.write(bi, "png", baos);
					return baos.toByteArray();
				}

			}
		} catch (Exception e) {
		}

		// Reached only after an exception, so callers must treat a zero-length array as failure.
		return new byte[0];
	}

}
