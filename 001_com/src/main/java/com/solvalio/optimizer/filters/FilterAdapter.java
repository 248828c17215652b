package com.solvalio.optimizer.filters;

import com.solvalio.optimize.content.PageImage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfOptimizer.ImageHandler;
import com.solvalio.pdfOptimizer.ImageOutput;

/**
 * Hands an image filter to the optimizer: every image is written again with the filter's
 * compression and quality, at its own size and in its own colours.
 */
public class FilterAdapter implements ImageHandler {

	private final ImageFilter filter;

	public FilterAdapter(ImageFilter filter) {
		this.filter = filter;
	}

	@Override
	public ImageOutput convertImage(PageImage image) throws PDFException {
		return new ImageOutput(filter.getMode(), filter.getQuality() / 100f, 0, image.stream.getWidth(), image.stream.getHeight());
	}
}
