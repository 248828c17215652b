package com.solvalio.document.graphics;

import com.solvalio.document.ImageOptions;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Adds an image file as a page of its own: the page is the size of the image at the given
 * resolution and holds nothing but the image.
 */
public class ImageImporter {

	private ImageImporter() {
	}

	/**
	 * @param dpi the image's resolution, which sets the page size
	 * @param compression how the image is stored: 1 is JPEG, any other value keeps the pixels
	 *            exactly
	 * @return the new page, the last of the document
	 */
	public static PdfPage importImage(PdfDocumentReader document, InputStream in, int dpi, int compression) throws IOException, PDFException {
		BufferedImage image = ImageIO.read(in);
		if (image == null) {
			throw new IOException("Unsupported image format"); //$NON-NLS-1$
		}
		double width = image.getWidth() * 72.0 / dpi;
		double height = image.getHeight() * 72.0 / dpi;
		PdfPage page = document.addBlankPage(width, height);
		page.drawImage(image, 0, 0, (int) Math.round(width), (int) Math.round(height), null, null, new ImageOptions(compression, 1f));
		return page;
	}
}
