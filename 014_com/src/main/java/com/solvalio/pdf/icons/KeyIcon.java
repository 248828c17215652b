/*
 * Draws a three-part closed path, defined in a 10240-unit reference square, into a DrawContext at
 * the constructor's size. The path is filled with the colour from setColor and stroked in black,
 * and each call to draw rebuilds the path. Like the other icons, it flips the y axis and scales
 * uniformly by the smaller of the width and height ratios.
 */
package com.solvalio.pdf.icons;

import com.solvalio.pdf.icons2.Icon;
import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class KeyIcon implements Icon {

	private static final int REFERENCE_SIZE_X = 10240;
	private static final int REFERENCE_SIZE_Y = 10240;
	private static final float STROKE_WIDTH = 0.75f;
	private double width;
	private double height;

	private Color color;

	public KeyIcon(double w, double h) {
		width = w;
		height = h;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getWidth() {
		return width;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getHeight() {
		return height;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void draw(DrawContext g) {
		GeneralPath path = new GeneralPath();
		// The first subpath is a polygon of straight and curved segments that closes back at
		// (4441, 4442).
		path.moveTo (4441, 4442);
		path.lineTo (1377, 7505);
		path.curveTo (1315, 7567, 1284, 7643, 1284, 7731);
		path.lineTo (1284, 8273);
		path.curveTo (1284, 8413, 1369, 8532, 1502, 8577);
		path.lineTo (2454, 8894);
		path.curveTo (2571, 8933, 2693, 8904, 2781, 8817);
		path.lineTo (2781, 8817);
		path.lineTo (2781, 8231);
		path.curveTo (2781, 8055, 2925, 7911, 3101, 7911);
		path.lineTo (3686, 7911);
		path.lineTo (3686, 7326);
		path.curveTo (3686, 7150, 3830, 7006, 4006, 7006);
		path.lineTo (4591, 7006);
		path.lineTo (4591, 6421);
		path.curveTo (4591, 6245, 4735, 6101, 4911, 6101);
		path.lineTo (5496, 6101);
		path.lineTo (5798, 5799);
		path.curveTo (5404, 5611, 5060, 5335, 4790, 4998);
		path.lineTo (1962, 7825);
		path.lineTo (2026, 7309);
		path.lineTo (4602, 4733);
		path.curveTo (4543, 4640, 4489, 4542, 4441, 4442);
		path.closePath();
		// Each control point lies 1414 units from its endpoint, about 0.552 × 2560. The four
		// curves therefore approximate a circle of radius 2560 centred at (7040, 3200).
		path.moveTo (7040, 640);
		path.curveTo (8454, 640, 9600, 1786, 9600, 3200);
		path.curveTo (9600, 4614, 8454, 5760, 7040, 5760);
		path.curveTo (5626, 5760, 4480, 4614, 4480, 3200);
		path.curveTo (4480, 1786, 5626, 640, 7040, 640);
		path.closePath();
		// This traces a circle of radius 640 centred at (7680, 2560), which lies inside the larger
		// circle because 905 + 640 < 2560. It runs in the opposite direction, so under
		// GeneralPath's default non-zero winding rule its area winds to zero.
		path.moveTo (7680, 1920);
		path.curveTo (7327, 1920, 7040, 2207, 7040, 2560);
		path.curveTo (7040, 2913, 7327, 3200, 7680, 3200);
		path.curveTo (8033, 3200, 8320, 2913, 8320, 2560);
		path.curveTo (8320, 2207, 8033, 1920, 7680, 1920);
		path.closePath();

		// Maps point (x, y) to (s·x, height − s·y). With width 32 and height 64, s = 32/10240, so
		// the circle centre (7040, 3200) lands at (22, 54).
		AffineTransform iat = new AffineTransform(1, 0, 0, -1, 0, height);
		iat.scale (Math.min(width / REFERENCE_SIZE_X, height / REFERENCE_SIZE_Y), Math.min(width / REFERENCE_SIZE_X, height / REFERENCE_SIZE_Y));
		Shape shape = iat.createTransformedShape(path);

		// Stroke width is in DrawContext units and is not multiplied by s.
		g.setLineWidth(STROKE_WIDTH);
		g.setFillColor(color);
		g.setStrokeColor(Color.black);
		g.fillAndStroke(shape);
	}

}
