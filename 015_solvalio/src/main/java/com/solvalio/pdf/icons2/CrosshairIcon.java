/*
 * Draws a ring with an arrow-shaped outline inside it, as one path of three subpaths in a
 * 10240-unit square. The path is scaled to the width and height given to the constructor. draw
 * flips y about height and applies one uniform scale. It then fills the whole path with the color
 * from setColor and strokes every outline in black.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class CrosshairIcon implements Icon {
	/**
	 * All calculations are based off of normalized values (width 10240 units, height
	 * 10240 units) then scaled to the width and height specified.
	 */
	private static final int NORMALIZED_WIDTH = 10 * 1024;
	private static final int NORMALIZED_HEIGHT = 10 * 1024;
	private static final float LINE_WIDTH = .75f;
	
	private double width, height;
	private Color color;
	
	public CrosshairIcon(double width, double height) {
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
		
		// First subpath, the arrow-shaped outline. Its farthest point, (2896, 2896), lies about
		// 3145 units from the centre (5120, 5120). That is inside the inner circle's radius of
		// about 3840, so the arrow fills on its own.
		path.moveTo(2896, 6251);
		path.lineTo(2896, 3216);
		path.curveTo(2896, 3040, 3040, 2896, 3216, 2896);
		path.lineTo(6251, 2896);
		path.curveTo(6428, 2896, 6579, 2959, 6704, 3084);
		path.lineTo(7523, 3903);
		path.curveTo(7570, 3950, 7583, 4016, 7558, 4077);
		path.curveTo(7533, 4138, 7476, 4176, 7410, 4176);
		path.lineTo(5081, 4176);
		path.lineTo(7383, 6478);
		path.curveTo(7507, 6602, 7507, 6806, 7383, 6930);
		path.lineTo(6930, 7383);
		path.curveTo(6806, 7507, 6602, 7507, 6478, 7383);
		path.lineTo(4176, 5081);
		path.lineTo(4176, 7410);
		path.curveTo(4176, 7476, 4138, 7533, 4077, 7558);
		path.curveTo(4016, 7583, 3950, 7570, 3903, 7523);
		path.lineTo(3084, 6704);
		path.curveTo(2959, 6579, 2896, 6428, 2896, 6251);
		path.closePath();
		
		// Outer circle, traced up the right side, then across the top and down the left side,
		// which is counter-clockwise in these y-up units.
		path.moveTo(8288, 1952);
		path.curveTo(10037, 3702, 10037, 6538, 8288, 8288);
		path.curveTo(6538, 10037, 3702, 10037, 1952, 8288);
		path.curveTo(203, 6538, 203, 3702, 1952, 1952);
		path.curveTo(3702, 203, 6538, 203, 8288, 1952);
		path.closePath();
		
		// The inner circle is traced in the opposite direction to the outer one. Under
		// GeneralPath's default non-zero winding rule, the band between the two circles fills and
		// the inside stays open.
		path.moveTo(7835, 7835);
		path.curveTo(9335, 6336, 9335, 3904, 7835, 2405);
		path.curveTo(6336, 905, 3904, 905, 2405, 2405);
		path.curveTo(905, 3904, 905, 6336, 2405, 7835);
		path.curveTo(3904, 9335, 6336, 9335, 7835, 7835);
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
	
}
