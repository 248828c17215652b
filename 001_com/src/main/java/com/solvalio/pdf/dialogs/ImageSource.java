package com.solvalio.pdf.dialogs;

import java.awt.image.BufferedImage;

/**
 * A scanned image on its way into a page: its pixels, the resolution it was scanned at and the
 * PDF filter (with its parameters) it is stored with.
 */
public class ImageSource {

	private final BufferedImage image;
	private final int xResolution;
	private final int yResolution;
	private final String filter;
	private final Object params;

	public ImageSource(BufferedImage image, int xResolution, int yResolution, String filter, Object params) {
		this.image = image;
		this.xResolution = xResolution;
		this.yResolution = yResolution;
		this.filter = filter;
		this.params = params;
	}

	public BufferedImage getImage() {
		return image;
	}

	public int getXResolution() {
		return xResolution;
	}

	public int getYResolution() {
		return yResolution;
	}

	public String getFilter() {
		return filter;
	}

	public Object getParams() {
		return params;
	}
}
