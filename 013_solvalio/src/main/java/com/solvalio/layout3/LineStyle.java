/*
 * Describes a line by stroke width, opacity and color, draws it as a whole-pixel line on a
 * Graphics2D, and compares two styles value by value.
 */
package com.solvalio.layout3;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

public abstract class LineStyle {
	public abstract float getStrokeWidth();
	public abstract float getOpacity();
	public abstract Color getStrokeColor();
	
	public void drawStroke(Graphics2D g2d, float startX, float startY, float endX, float endY) {
		// A zero or negative width draws nothing.
		if (getStrokeWidth() > 0) {
			// A null color falls back to black.
			g2d.setColor(getStrokeColor(	) != null ? getStrokeColor() : Color.black);
			g2d.setStroke(new BasicStroke(getStrokeWidth()));
			// Coordinates are rounded to whole pixels, so 2.5 becomes 3 and 2.4 becomes 2.
			g2d.drawLine(Math.round(startX), Math.round(startY), Math.round(endX), Math.round(endY));
		}
	}
	
	public boolean isSameStyle(LineStyle other) {
		if (other == null) {
			return false;
		}
		
		if (other == this) {
			return true;
		}
		
		// Width and opacity are compared with exact float equality, so 1.0 and 1.0001 count as
		// different.
		if (getStrokeWidth() != other.getStrokeWidth()) {
			return false;
		}

		if (getOpacity() != other.getOpacity()) {
			return false;
		}

		// Two null colors match; otherwise Color.equals decides.
		if (!(getStrokeColor() == null ? other.getStrokeColor() == null : getStrokeColor().equals(other.getStrokeColor()))) {
			return false;
		}

		return true;
	}
}
