/*
 * Draws a figure of three closed subpaths, scaled to a caller-given box and painted through a
 * DrawContext. draw builds them on a 10240-unit design grid, flips and scales them into the box,
 * fills with the colour from setColor and strokes in black.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class PenIcon implements Icon {
	private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	private static final float STROKE_WIDTH = .75f;
	
	private double width;
	private double height;
	private Color color;
	
	public PenIcon(double width, double height) {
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
		// Small separate piece whose inner corners (3195, 6208) and (4032, 7045) sit just outside
		// the body's diagonal edge along y = x + 2560, leaving a gap between them.
		path.moveTo(4032, 7045);
		path.curveTo(2739, 8168, 1147, 9436, 976, 9264);
		path.curveTo(804, 9093, 2072, 7501, 3195, 6208);
		path.lineTo(4032, 7045);
		path.closePath();

		// Main body, turning the same way as the first piece, so both are filled.
		path.moveTo(6400, 2240);
		path.curveTo(6080, 1920, 6080, 1280, 6400, 960);
		path.lineTo(6494, 866);
		path.curveTo(6618, 742, 6822, 742, 6946, 866);
		path.lineTo(9374, 3294);
		path.curveTo(9498, 3418, 9498, 3622, 9374, 3746);
		path.lineTo(9280, 3840);
		path.curveTo(8960, 4160, 8320, 4160, 8000, 3840);
		path.lineTo(6400, 6080);
		path.curveTo(6720, 6400, 7040, 7680, 6400, 8320);
		path.lineTo(6306, 8414);
		path.curveTo(6182, 8538, 5978, 8538, 5854, 8414);
		path.lineTo(1826, 4386);
		path.curveTo(1702, 4262, 1702, 4058, 1826, 3934);
		path.lineTo(1920, 3840);
		path.curveTo(2560, 3200, 3840, 3520, 4160, 3840);
		path.lineTo(6400, 2240);
		path.closePath();

		// Turns opposite to the body and lies inside it, so the non-zero winding rule makes it a
		// hole.
		path.moveTo(4279, 4864);
		path.curveTo(3982, 4567, 4009, 4594, 3712, 4297);
		path.curveTo(3530, 4152, 3125, 4052, 2983, 4317);
		path.curveTo(2916, 4443, 2938, 4593, 3039, 4694);
		path.lineTo(3744, 5399);
		path.curveTo(3868, 5523, 4072, 5523, 4196, 5399);
		path.lineTo(4279, 5316);
		path.curveTo(4403, 5192, 4403, 4988, 4279, 4864);
		path.closePath();

		// Flip vertically and scale the design grid to the icon size
		AffineTransform at = new AffineTransform(1, 0, 0, -1, 0, height);
		// The smaller side sets the scale: 40 wide by 20 high gives 20/10240, so the figure is 20
		// square and the width beyond x 20 stays unused.
		double scale = Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT);
		at.scale(scale, scale);

		Shape shape = at.createTransformedShape(path);

		canvas.setLineWidth(STROKE_WIDTH);
		canvas.setFillColor(color);
		canvas.setStrokeColor(Color.black);
		canvas.fillAndStroke(shape);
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
