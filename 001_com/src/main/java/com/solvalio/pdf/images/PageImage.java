package com.solvalio.pdf.images;

import java.awt.image.BufferedImage;

/**
 * An image of a document's page, as the document's image collector lists it.
 */
public class PageImage extends ImageEntry {

	public PageImage(int pageIndex, BufferedImage image, double width, double height) {
		super(pageIndex, image, width, height);
	}
}
