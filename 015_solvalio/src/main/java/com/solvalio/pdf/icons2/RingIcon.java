/*
 * Draws a ring, scaled to a caller-given box and painted through a DrawContext: draw builds two
 * circles on a 10240-unit design grid, flips and scales them into the box, fills them with the
 * setColor colour and strokes them in black.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class RingIcon implements Icon {
	private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	private static final float STROKE_WIDTH = .75f;
	
	private double width;
	private double height;
	/**
	 * Null until setColor is called; draw passes it to the canvas as it is.
	 */
	private Color color;
	
	public RingIcon(double width, double height) {
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void setColor(Color color) {
		this.color = color;
	}
	
	@Override
	public double getWidth() {
		return width;
	}
	
	@Override
	public double getHeight() {
		return height;
	}
	
	@Override
	public void draw(DrawContext canvas) {
		GeneralPath path = new GeneralPath();
		// Outer circle, radius 3840 around (5120, 5120).
		path.moveTo(5120, 1280);
		path.curveTo(7241, 1280, 8960, 2999, 8960, 5120);
		path.curveTo(8960, 7241, 7241, 8960, 5120, 8960);
		path.curveTo(2999, 8960, 1280, 7241, 1280, 5120);
		path.curveTo(1280, 2999, 2999, 1280, 5120, 1280);
		path.closePath();

		// Inner boundary, radius 2380, traced opposite to the outer one, so under non-zero winding
		// only the band about 1460 units wide is filled.
		path.moveTo(5120, 2740);
		path.curveTo(3808, 2740, 2740, 3808, 2740, 5120);
		path.curveTo(2740, 6400, 3808, 7500, 5120, 7500);
		path.curveTo(6400, 7500, 7500, 6400, 7500, 5120);
		path.curveTo(7500, 3808, 6400, 2740, 5120, 2740);
		path.closePath();
		
		// Flip vertically and scale the design grid to the icon size
		AffineTransform at = new AffineTransform(1, 0, 0, -1, 0, height);
		double scale = Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT);
		at.scale(scale, scale);
		
		Shape shape = at.createTransformedShape(path);

		canvas.setLineWidth(STROKE_WIDTH);
		canvas.setFillColor(color);
		canvas.setStrokeColor(Color.black);
		canvas.fillAndStroke(shape);
	}
}
