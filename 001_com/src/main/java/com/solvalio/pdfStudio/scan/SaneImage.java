package com.solvalio.pdfStudio.scan;

import com.solvalio.pdf.dialogs.ScanImage;
import com.solvalio.uk.org.jsane.JSane_Base.JSane_Image;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

/**
 * An image scanned through SANE. The SANE client hands over the scanned page as a rendered image,
 * which is kept as a buffered image.
 */
public class SaneImage extends ScanImage {

	public SaneImage(JSane_Image image) {
		super(toBufferedImage(image));
	}

	private static BufferedImage toBufferedImage(Object image) {
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		RenderedImage rendered = (RenderedImage) image;
		return new BufferedImage(rendered.getColorModel(), rendered.copyData(null), rendered.getColorModel().isAlphaPremultiplied(), null);
	}
}
