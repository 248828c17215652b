package com.solvalio.parser;

import com.solvalio.document.PdfPage;

import java.awt.geom.Rectangle2D;

/**
 * A page of the analyzed document with the boxes read from it when the analysis began.
 */
public class PageInfo {

	public Rectangle2D mediaBox;
	public Rectangle2D cropBox;
	public PdfPage page;

	public PageInfo(Rectangle2D mediaBox, Rectangle2D cropBox, PdfPage page) {
		this.mediaBox = mediaBox;
		this.cropBox = cropBox;
		this.page = page;
	}

	/**
	 * @return The height of the page's MediaBox.
	 */
	public double getHeight() {
		return mediaBox.getHeight();
	}
}
