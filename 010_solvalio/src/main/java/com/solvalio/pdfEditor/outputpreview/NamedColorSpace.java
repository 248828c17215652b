package com.solvalio.pdfEditor.outputpreview;

import java.awt.color.ColorSpace;

/**
 * A colour space the output preview converts the pages to, with the name it is listed under.
 */
public class NamedColorSpace {

	private final String name;
	private final ColorSpace colorSpace;

	public NamedColorSpace(String name, ColorSpace colorSpace) {
		this.name = name;
		this.colorSpace = colorSpace;
	}

	public String getName() {
		return name;
	}

	public ColorSpace getColorSpace() {
		return colorSpace;
	}
}
