/*
 * Draws a filled check mark, defined in a 10240-unit square and scaled to the width and height
 * given to the constructor. draw flips y about height, applies one uniform scale, fills with the
 * color from setColor and strokes in black.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class CheckIcon2 implements Icon {
	/**
	 * All calculations are based off of normalized values (width 10240 units, height
	 * 10240 units) then scaled to the width and height specified.
	 */
	private static final int NORMALIZED_WIDTH = 10 * 1024;
	private static final int NORMALIZED_HEIGHT = 10 * 1024;
	private static final float LINE_WIDTH = .75f;
	
	private double width, height;
	private Color color;
	
	public CheckIcon2(double width, double height) {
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
		
		path.moveTo(3840, 5760);
		path.lineTo(7774, 1826);
		path.curveTo(7898, 1702, 8102, 1702, 8226, 1826);
		path.lineTo(9374, 2974);
		path.curveTo(9498, 3098, 9498, 3302, 9374, 3426);
		path.lineTo(4066, 8734);
		path.curveTo(3942, 8858, 3738, 8858, 3614, 8734);
		path.lineTo(866, 5986);
		path.curveTo(742, 5862, 742, 5658, 866, 5534);
		path.lineTo(2014, 4386);
		path.curveTo(2138, 4262, 2342, 4262, 2466, 4386);
		path.lineTo(3840, 5760);
		path.closePath();

		AffineTransform scaleTransform = new AffineTransform(1, 0, 0, -1, 0, height);
		// min keeps the aspect ratio. For a 20 × 20 icon the scale is 20 / 10240 = 0.001953125, so
		// the start point (3840, 5760) maps to (7.5, 20 − 11.25) = (7.5, 8.75).
		double scale = Math.min(width / NORMALIZED_WIDTH, height / NORMALIZED_HEIGHT);
		scaleTransform.scale(scale, scale);
		Shape scaled = scaleTransform.createTransformedShape(path);
		// The stroke width is set on the canvas after the shape is transformed, so it stays 0.75
		// whatever the icon size.
		canvas.setLineWidth(LINE_WIDTH);
		canvas.setFillColor(color);
		canvas.setStrokeColor(Color.black);
		canvas.fillAndStroke(scaled);
	}
	
}
