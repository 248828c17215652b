package com.solvalio.pdf.xfa.text;

import java.awt.geom.Rectangle2D;

/**
 * A form field of a page, shown with its value.
 */
public class FieldElement extends TextElement {

	private final String name;

	public FieldElement(Rectangle2D bounds, String name, String value) {
		super(bounds, value);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
