package com.solvalio.pdf.xfa.text;

import com.solvalio.pdf.xfa.components.ElementComponent;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * An element of a page's content that a page view shows with a component of its own: a run of
 * text, an image, a link or a form field. Its bounds are in page space.
 */
public abstract class TextElement {

	private Rectangle2D bounds;
	private String text;

	protected TextElement(Rectangle2D bounds, String text) {
		this.bounds = bounds;
		this.text = text;
	}

	public Rectangle2D getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	/**
	 * The text of the element (for an image or a field, the text shown for it); may be null.
	 */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The component that shows the element at the location (the page view's pixels).
	 */
	public JComponent createComponent(Point2D location, Viewer viewer) {
		return new ElementComponent(this, location, viewer);
	}
}
