package com.solvalio.pdf.content.items;

/**
 * Do with an image XObject.
 */
public class ImageXObjectItem extends PdfContentItem {

	private final String name;

	public ImageXObjectItem(String name) {
		super("Do"); //$NON-NLS-1$
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
