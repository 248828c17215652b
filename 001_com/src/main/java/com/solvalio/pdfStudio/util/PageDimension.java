package com.solvalio.pdfStudio.util;

import java.awt.Dimension;

/**
 * A page size in points. The exact width and height are kept as decimals; as a Dimension it has
 * them rounded up to whole points.
 */
@SuppressWarnings("serial")
public class PageDimension extends Dimension {
	public double width;
	public double height;

	public PageDimension() {
	}

	public PageDimension(double width, double height) {
		setSize(width, height);
	}

	@Override
	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
		super.setSize(width, height);
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public double getHeight() {
		return height;
	}
}
