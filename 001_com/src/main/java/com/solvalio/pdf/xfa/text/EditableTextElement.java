package com.solvalio.pdf.xfa.text;

import java.awt.geom.Rectangle2D;

/**
 * A run of a page's text that can be edited in place.
 */
public class EditableTextElement extends TextElement {

	public EditableTextElement(Rectangle2D bounds, String text) {
		super(bounds, text);
	}
}
