/*
 * Abstract base for one piece of border that stores its colour, two width values, thickness, style
 * code and a LayoutContext. Subclasses decide whether two pieces overlap, and the default paint
 * draws nothing.
 */
package com.solvalio.bb.layout2;

import java.awt.Color;
import java.awt.Graphics2D;

public abstract class BorderElement {
	
	protected Color color;
	protected float startWidth;
	protected float endWidth;
	protected float thickness;
	protected int style;
	protected LayoutContext owner;
	
	protected BorderElement(Color color, float xOffset, float yOffset,
			float width, int borderStyle, LayoutContext layout) {
		this.color = color;
		this.startWidth = xOffset;
		this.endWidth = yOffset;
		this.thickness = width;
		this.style = borderStyle;
		this.owner = layout;
	}

	public int getStyle() {
		return this.style;
	}

	public Color getColor() {
		return this.color;
	}

	/**
	 * Two elements count as the same when style, colour and thickness all match; the two width
	 * values are not compared. Colour is compared with equals on the argument's colour, so that
	 * colour must not be null.
	 */
	protected boolean isSameAs(BorderElement rightBorder) {
		if (rightBorder.getStyle() == this.getStyle() && rightBorder.getColor().equals(this.getColor()) && rightBorder.getThickness() == this.getThickness()) {
			return true;
		}
		
		return false;
	}

	public abstract boolean overlaps(BorderElement element);

	public float getThickness() {
		return thickness;
	}
	
	public void paint(Graphics2D g) {
		
	}
}
