/*
 * Draws a filled X outline with rounded arm ends, defined in a 10240-unit square and scaled to the
 * size given to the constructor. draw builds the path, flips y so that normalized y = 0 lands at
 * height, and scales uniformly. It then fills the shape with the color from setColor and strokes
 * it in black.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class CrossIcon implements Icon {
	/**
	 * All calculations are based off of normalized values (width 10240 units, height
	 * 10240 unit) then scaled to the width and height specified.
	 */
	private static final int NORMALIZED_WIDTH = 10 * 1024;
	private static final int NORMALIZED_HEIGHT = 10 * 1024;
	private static final float LINE_WIDTH = .75f;
	
	private double width, height;
	private Color color;

	public CrossIcon(double width, double height) {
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
		// The four inner corners (6400, 5120), (5120, 6400), (3840, 5120) and (5120, 3840) sit
		// 1280 units from the centre (5120, 5120), and they set where the arms meet. The path goes
		// around all four arms and closes at its start, (7906, 1506).
		path.moveTo(7906, 1506);
		path.lineTo(8734, 2334);
		path.curveTo(8858, 2458, 8858, 2662, 8734, 2786);
		path.lineTo(6400, 5120);
		path.lineTo(8734, 7454);
		path.curveTo(8858, 7578, 8858, 7782, 8734, 7906);
		path.lineTo(7906, 8734);
		path.curveTo(7782, 8858, 7578, 8858, 7454, 8734);
		path.lineTo(5120, 6400);
		path.lineTo(2786, 8734);
		path.curveTo(2662, 8858, 2458, 8858, 2334, 8734);
		path.lineTo(1506, 7906);
		path.curveTo(1382, 7782, 1382, 7578, 1506, 7454);
		path.lineTo(3840, 5120);
		path.lineTo(1506, 2786);
		path.curveTo(1382, 2662, 1382, 2458, 1506, 2334);
		path.lineTo(2334, 1506);
		path.curveTo(2458, 1382, 2662, 1382, 2786, 1506);
		path.lineTo(5120, 3840);
		path.lineTo(7454, 1506);
		path.curveTo(7578, 1382, 7782, 1382, 7906, 1506);
		path.closePath();
		
		
		AffineTransform scaleTransform = new AffineTransform(1, 0, 0, -1, 0, height);
		// If width or height is zero the scale is zero, and every point lands on (0, height).
		double scale = Math.min(width / NORMALIZED_WIDTH, height / NORMALIZED_HEIGHT);
		scaleTransform.scale(scale, scale);
		Shape scaled = scaleTransform.createTransformedShape(path);
		canvas.setLineWidth(LINE_WIDTH);
		canvas.setFillColor(color);
		canvas.setStrokeColor(Color.black);
		canvas.fillAndStroke(scaled);
	}

}
