/*
 * Paints the wrapped element's shape in one color, restores the previous graphics color, then lets
 * the inner element draw on top of the filled area.
 */
package com.solvalio.drawing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

public class FillElement extends DelegatingElement {

	private Color fillColor;

	public FillElement(Element2 inner, Color fillColor) {
		super(inner);
		this.fillColor = fillColor;
	}

	@Override
	public void draw(Graphics2D graphics) {

		Color original = graphics.getColor();
		graphics.setColor(fillColor);

		Shape s = getShape();
		graphics.fill(s);
		graphics.setColor(original);
		super.draw(graphics);
	}

}
