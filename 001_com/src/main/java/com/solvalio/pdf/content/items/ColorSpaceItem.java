package com.solvalio.pdf.content.items;

/**
 * cs or CS: sets the fill or stroke color space.
 */
public class ColorSpaceItem extends PdfContentItem {

	private final String colorSpaceName;

	public ColorSpaceItem(String operator, String colorSpaceName) {
		super(operator);
		this.colorSpaceName = colorSpaceName;
	}

	public String getColorSpaceName() {
		return colorSpaceName;
	}
}
