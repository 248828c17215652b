package com.solvalio.pdfStudio.tools;

import com.solvalio.document.OcrDocument;
import com.solvalio.pdf.PDFException;

import java.awt.image.BufferedImage;

/**
 * Finds blank pages, as splitting at blank pages and deleting them need.
 */
public class SplitOptionsPanel {
	// the resolution a page is drawn at to measure what it covers
	private static final int DPI = 36;
	// a pixel lighter than this in all of red, green and blue counts as paper
	private static final int WHITE_LEVEL = 240;

	private SplitOptionsPanel() {
	}

	/**
	 * @param checkText when set, a page with any text is never blank
	 * @param tolerance the percentage of the page content may cover on a blank page; with 0 a
	 *            blank page has no marks at all
	 */
	public static boolean isBlankPage(OcrDocument page, boolean checkText, int tolerance) throws PDFException {
		if (checkText && page.hasText()) {
			return false;
		}
		BufferedImage image = page.renderImage(DPI);
		long marked = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int argb = image.getRGB(x, y);
				int alpha = argb >>> 24;
				int r = (argb >> 16) & 0xff;
				int g = (argb >> 8) & 0xff;
				int b = argb & 0xff;
				if (alpha > 0 && (r < WHITE_LEVEL || g < WHITE_LEVEL || b < WHITE_LEVEL)) {
					marked++;
				}
			}
		}
		long total = (long) image.getWidth() * image.getHeight();
		if (total == 0) {
			return true;
		}
		return tolerance <= 0 ? marked == 0 : marked * 100.0 / total < tolerance;
	}
}
