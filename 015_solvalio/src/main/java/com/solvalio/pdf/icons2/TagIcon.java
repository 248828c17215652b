/*
 * Draws a rounded outline with a circular hole, defined in a 10240-unit square and scaled to the
 * width and height given to the constructor. draw flips y about height and applies one uniform
 * scale. It then fills with the color from setColor and strokes both outlines in black.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class TagIcon implements Icon {
	/**
	 * All calculations are based off of normalized values (width 10240 units, height
	 * 10240 units) then scaled to the width and height specified.
	 */
	private static final int NORMALIZED_WIDTH = 10 * 1024;
	private static final int NORMALIZED_HEIGHT = 10 * 1024;
	private static final float LINE_WIDTH = .75f;
	
	private double width, height;
	private Color color;
	
	public TagIcon(double width, double height) {
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void setColor(Color color) {
		this.color = color;
	}
	
	@Override
	public void draw(DrawContext canvas) {
		GeneralPath path = new GeneralPath();
		
		// The outer outline is traced counter-clockwise in these y-up units: from (1280, 4635)
		// down the left side, then along the bottom.
		path.moveTo(1280, 4635);
		path.lineTo(1280, 1920);
		path.curveTo(1280, 1568, 1568, 1280, 1920, 1280);
		path.lineTo(4635, 1280);
		path.curveTo(4812, 1280, 4963, 1343, 5088, 1467);
		path.lineTo(8973, 5353);
		path.curveTo(9223, 5602, 9223, 6009, 8973, 6258);
		path.lineTo(6258, 8973);
		path.curveTo(6009, 9223, 5602, 9223, 5353, 8973);
		path.lineTo(1467, 5088);
		path.curveTo(1343, 4963, 1280, 4812, 1280, 4635);
		path.closePath();
		
		// The circle of radius 640 around (2560, 2560) runs clockwise, opposite to the outer
		// outline. Under GeneralPath's default non-zero winding rule it is left unfilled, as a
		// hole.
		path.moveTo(2560, 1920);
		path.curveTo(2207, 1920, 1920, 2207, 1920, 2560);
		path.curveTo(1920, 2913, 2207, 3200, 2560, 3200);
		path.curveTo(2913, 3200, 3200, 2913, 3200, 2560);
		path.curveTo(3200, 2207, 2913, 1920, 2560, 1920);
		path.closePath();

		AffineTransform scaleTransform = new AffineTransform(1, 0, 0, -1, 0, height);
		double scale = Math.min(width / NORMALIZED_WIDTH, height / NORMALIZED_HEIGHT);
		scaleTransform.scale(scale, scale);
		Shape scaled = scaleTransform.createTransformedShape(path);
		canvas.setLineWidth(LINE_WIDTH);
		canvas.setFillColor(color);
		canvas.setStrokeColor(Color.black);
		canvas.fillAndStroke(scaled);
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public double getHeight() {
		return height;
	}
}
