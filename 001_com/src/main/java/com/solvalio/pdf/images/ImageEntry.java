package com.solvalio.pdf.images;

import java.awt.image.BufferedImage;

/**
 * An image of a document's page: the page it is on, its pixels and the size it is drawn at, in
 * points.
 */
public class ImageEntry {

	private final int pageIndex;
	private final BufferedImage image;
	private final double width;
	private final double height;

	public ImageEntry(int pageIndex, BufferedImage image, double width, double height) {
		this.pageIndex = pageIndex;
		this.image = image;
		this.width = width;
		this.height = height;
	}

	/**
	 * @return the 0-based index of the page.
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	public BufferedImage getImage() {
		return image;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}
}
