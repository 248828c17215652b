/*
 * Wraps another box and, before painting it, fills the wrapped box's shape with a fixed color,
 * saving and restoring the graphics color so the content paints unchanged.
 */
package com.solvalio.bb.layout;

import com.solvalio.layout.LayoutException;
import com.solvalio.word.WordException;

import java.awt.Color;
import java.awt.Graphics2D;

public class ColoredBox extends DelegatingBox {

	private Color fillColor;

	public ColoredBox(BoxBase content, Color fillColor) {
		super(content, null);
		this.fillColor = fillColor;
	}

	@Override
	public void paint(Graphics2D g2d) throws LayoutException, WordException {
		Color oldFill = g2d.getColor();
		g2d.setColor(fillColor);
		g2d.fill(getShape());
		g2d.setColor(oldFill);
		super.paint(g2d);
	}
}
