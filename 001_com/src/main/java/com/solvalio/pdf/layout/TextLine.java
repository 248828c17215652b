package com.solvalio.pdf.layout;

import java.awt.geom.Rectangle2D;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

/**
 * A line of a page's text as the page's text positions give it: the words of one baseline, left to
 * right, and the box they take on the page. It carries no character attributes.
 */
public class TextLine implements TextItem {

	private final String text;
	private final Rectangle2D bounds;

	public TextLine(String text, Rectangle2D bounds) {
		this.text = text;
		this.bounds = bounds;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public AttributeSet getAttributes() {
		return SimpleAttributeSet.EMPTY;
	}

	@Override
	public Rectangle2D getBounds() {
		return bounds;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public void accept(LayoutVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean isGroup() {
		return false;
	}

	@Override
	public void link(LayoutElement sink) {
	}

	@Override
	public String toString() {
		return text;
	}
}
