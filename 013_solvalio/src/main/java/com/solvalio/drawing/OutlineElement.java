/*
 * Strokes the wrapped element's shape in its color with a round-capped, round-joined stroke of the
 * given width, then draws the inner element.
 */
package com.solvalio.drawing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * draws the outline of the element's shape in a color and stroke width
 */
public class OutlineElement extends DelegatingElement {
	private Color color;
	private float strokeWidth;

	public OutlineElement(Element2 inner, Color color, float strokeWidth) {
		super(inner);
		this.color = color;
		this.strokeWidth = strokeWidth;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.drawing.DelegatingElement#draw(java.awt.Graphics2D)
	 */
	@Override
	public void draw(Graphics2D graphics) {

		Color old = graphics.getColor();
		graphics.setColor(color);
		// Color and stroke are saved and put back before delegating so the inner drawing and later
		// siblings use the graphics state they were given.
		Stroke oldStroke = graphics.getStroke();

		graphics.setStroke(new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		Shape s = getShape();
		graphics.draw(s);

		graphics.setColor(old);
		graphics.setStroke(oldStroke);
		super.draw(graphics);
	}
}
