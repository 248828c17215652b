/*
 * Draws a disc with a check mark cut out, sized to a caller-given box and painted through a
 * DrawContext. draw builds the outline on a 10240-unit design grid, maps it into the box, fills it
 * with the colour from setColor and strokes it in black.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class CheckIcon implements Icon {
	private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	private static final float STROKE_WIDTH = .75f;
	
	private double width;
	private double height;
	private Color color;
	
	public CheckIcon(double width, double height) {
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
		// Circle of radius 4480 around (5120, 5120); the 2474 control offsets are 0.552 of the
		// radius, the usual cubic approximation of a quarter circle.
		path.moveTo(5120, 640);
		path.curveTo(7594, 640, 9600, 2646, 9600, 5120);
		path.curveTo(9600, 7594, 7594, 9600, 5120, 9600);
		path.curveTo(2646, 9600, 640, 7594, 640, 5120);
		path.curveTo(640, 2646, 2646, 640, 5120, 640);
		path.closePath();

		// Runs in the opposite turning direction to the circle, so under the path's default
		// non-zero winding rule the check stays unfilled.
		path.moveTo(2466, 5214);
		path.curveTo(2342, 5338, 2342, 5542, 2466, 5666);
		path.lineTo(4254, 7454);
		path.curveTo(4378, 7578, 4582, 7578, 4706, 7454);
		path.lineTo(8094, 4066);
		path.curveTo(8218, 3942, 8218, 3738, 8094, 3614);
		path.lineTo(7586, 3106);
		path.curveTo(7462, 2982, 7258, 2982, 7134, 3106);
		path.lineTo(4480, 5760);
		path.lineTo(3426, 4706);
		path.curveTo(3302, 4582, 3098, 4582, 2974, 4706);
		path.lineTo(2466, 5214);
		path.closePath();
		
		// Flip vertically and scale the design grid to the icon size
		AffineTransform at = new AffineTransform(1, 0, 0, -1, 0, height);
		// Equal factors keep the aspect ratio: a 24 by 24 icon gives 0.00234375, mapping (5120,
		// 640) to (12, 22.5).
		double scale = Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT);
		at.scale(scale, scale);

		Shape shape = at.createTransformedShape(path);

		canvas.setLineWidth(STROKE_WIDTH);
		canvas.setFillColor(color);
		canvas.setStrokeColor(Color.black);
		canvas.fillAndStroke(shape);
	}
}
