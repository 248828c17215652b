/*
 * Draws a five-pointed star with rounded tips, scaled to a caller-given box and painted through a
 * DrawContext. draw builds one closed outline on a 10240-unit design grid, maps it into the box
 * with a vertical flip and uniform scale, fills it with the setColor colour and strokes it in
 * black.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class StarIcon implements Icon {
	private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	private static final float STROKE_WIDTH = .75f;
	
	private double width;
	private double height;
	private Color color;
	
	public StarIcon(double width, double height) {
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
		// The outline is mirror-symmetric about x = 5120, for example (5725, 1082) and (4515,
		// 1082); after the flip, the tip at design y 640 lands near the largest output y.
		path.moveTo(5725, 1082);
		path.lineTo(6412, 3230);
		path.curveTo(6455, 3365, 6575, 3453, 6717, 3452);
		path.lineTo(8963, 3448);
		path.curveTo(9242, 3447, 9481, 3620, 9567, 3887);
		path.curveTo(9654, 4154, 9564, 4435, 9338, 4600);
		path.lineTo(7513, 5932);
		path.curveTo(7399, 6015, 7354, 6155, 7397, 6289);
		path.lineTo(8095, 8444);
		path.curveTo(8182, 8712, 8091, 8992, 7864, 9157);
		path.curveTo(7636, 9322, 7342, 9321, 7116, 9155);
		path.lineTo(5310, 7825);
		path.curveTo(5195, 7741, 5045, 7741, 4930, 7825);
		path.lineTo(3124, 9155);
		path.curveTo(2898, 9321, 2604, 9322, 2376, 9157);
		path.curveTo(2149, 8992, 2058, 8712, 2145, 8444);
		path.lineTo(2843, 6289);
		path.curveTo(2886, 6155, 2841, 6015, 2727, 5932);
		path.lineTo(903, 4600);
		path.curveTo(676, 4435, 586, 4154, 673, 3887);
		path.curveTo(759, 3620, 998, 3447, 1277, 3448);
		path.lineTo(3523, 3452);
		path.curveTo(3665, 3453, 3785, 3365, 3828, 3230);
		path.lineTo(4515, 1082);
		// Rounded top tip: this curve pair passes through (5120, 640) and returns to the starting
		// point before closePath.
		path.curveTo(4601, 814, 4839, 640, 5120, 640);
		path.curveTo(5401, 640, 5639, 814, 5725, 1082);
		path.closePath();

		// Flip vertically and scale the design grid to the icon size
		AffineTransform at = new AffineTransform(1, 0, 0, -1, 0, height);
		// For a 30 by 30 icon, 30/10240 maps the tip (5120, 640) to (15, 28.125).
		double scale = Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT);
		at.scale(scale, scale);

		Shape shape = at.createTransformedShape(path);

		canvas.setLineWidth(STROKE_WIDTH);
		canvas.setFillColor(color);
		canvas.setStrokeColor(Color.black);
		canvas.fillAndStroke(shape);
	}
}
