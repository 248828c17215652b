package com.solvalio.pdf.xfa.text;

import java.awt.geom.Rectangle2D;

/**
 * An area of a page that links to a place or an address.
 */
public class LinkElement extends TextElement {

	private final String target;

	public LinkElement(Rectangle2D bounds, String text, String target) {
		super(bounds, text);
		this.target = target;
	}

	/**
	 * The address or destination name the link goes to.
	 */
	public String getTarget() {
		return target;
	}
}
