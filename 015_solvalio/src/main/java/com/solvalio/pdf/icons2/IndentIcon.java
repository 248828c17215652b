/*
 * Draws a bent band ending in a left-pointing head, plus three horizontal bars, all as one path in
 * a 10240-unit square. The path is scaled to the width and height given to the constructor. The
 * four subpaths do not overlap, so each one fills whatever its direction. draw fills with the
 * color from setColor and strokes in black.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class IndentIcon implements Icon {
	/**
	 * All calculations are based off of normalized values (width 10240 units, height
	 * 10240 units) then scaled to the width and height specified.
	 */
	private static final int NORMALIZED_WIDTH = 10 * 1024;
	private static final int NORMALIZED_HEIGHT = 10 * 1024;
	private static final float LINE_WIDTH = .75f;
	
	private double width, height;
	private Color color;
	
	public IndentIcon(double width, double height) {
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
		
		// The band runs right from (2880, 8393), turns down to y ≈ 4913 and comes back left along
		// y ≈ 7113. It ends in a head whose leftmost point is near x = 852. closePath adds the
		// straight edge from (3567, 9079) back to the start.
		path.moveTo(2880f, 8392.988f);
		path.lineTo(7180f, 8392.988f);
		path.curveTo(7709f, 8392.988f, 8309f, 8296, 8657f, 7949);
		path.curveTo(9004f, 7601.988f, 9100, 7001, 9100, 6472);
		path.lineTo(9100, 4912.988f);
		path.lineTo(7820, 4912.988f);
		path.lineTo(7820, 6472.988f);
		path.curveTo(7820, 6648.988f, 7748, 6808, 7632, 6924);
		path.curveTo(7516f, 7040.988f, 7356, 7112, 7180, 7112);
		path.lineTo(2880, 7112.988f);
		path.lineTo(3567, 6425.988f);
		path.curveTo(3613, 6378.988f, 3627, 6312, 3601, 6251);
		path.curveTo(3576f, 6190.988f, 3519, 6151, 3454, 6152);
		path.lineTo(2615, 6159.988f);
		path.curveTo(2439, 6160.988f, 2287, 6222, 2162, 6346);
		path.lineTo(976, 7533.988f);
		path.curveTo(852, 7657.988f, 852, 7861, 976, 7985);
		path.lineTo(2162, 9171.988f);
		path.curveTo(2287, 9296.988f, 2439, 9360, 2615, 9359);
		path.lineTo(3454, 9352.988f);
		path.curveTo(3520, 9351.988f, 3576, 9314, 3601, 9253);
		path.curveTo(3627, 9192.988f, 3613, 9126, 3567, 9079);
		path.closePath();

		// Bars: y 1046–1816 and y 2587–3357 both span x 699–9453, while the bar at y 4000–4750
		// stops at x 4590. Their order in the path does not change the result.
		path.moveTo(699, 1046);
		path.lineTo(9453, 1046);
		path.lineTo(9453, 1816);
		path.lineTo(699, 1816);
		path.closePath();
		
		path.moveTo(699, 4000);
		path.lineTo(4590, 4000);
		path.lineTo(4590, 4750);
		path.lineTo(699, 4750);
		path.closePath();
		
		path.moveTo(699, 2587);
		path.lineTo(9453, 2587);
		path.lineTo(9453, 3357);
		path.lineTo(699, 3357);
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
