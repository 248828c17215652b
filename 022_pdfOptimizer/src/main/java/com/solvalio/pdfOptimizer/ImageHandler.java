package com.solvalio.pdfOptimizer;

import com.solvalio.optimize.content.PageImage;
import com.solvalio.pdf.PDFException;

/**
 * Chooses what an image of the document becomes. It sees each image once for every place it is
 * drawn, with the size it is drawn at.
 */
public interface ImageHandler {
	/**
	 * @return how to write the image, or null to leave it as it is.
	 */
	public ImageOutput convertImage(PageImage image) throws PDFException;
}
