/*
 * Draws a fixed closed outline, defined in a 10240 by 10240 reference square, into a DrawContext
 * at the width and height given to the constructor. The outline is filled with the colour last
 * passed to setColor and stroked in black. draw rebuilds the path and transform on every call, so
 * it always uses the current size and colour.
 */
package com.solvalio.pdf.icons;

import com.solvalio.pdf.icons2.Icon;
import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class CloseIcon implements Icon {

	/**
	 * The path coordinates are written in units of this square, and draw divides the target size
	 * by it.
	 */
	private static final int REFERENCE_SIZE_X = 10240;
	private static final int REFERENCE_SIZE_Y = 10240;
	/**
	 * Passed to DrawContext unscaled, so the outline keeps this stroke width at any icon size.
	 */
	private static final float STROKE_WIDTH = 0.75f;
	private double width;
	private double height;

	private Color color;

	public CloseIcon(double w, double h) {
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
		// Each coordinate is mirrored around 5120, half the reference size (for example 1506 +
		// 8734 = 10240), so the outline is symmetric on both axes.
		path.moveTo (7906, 1506);
		path.lineTo (8734, 2334);
		path.curveTo (8858, 2458, 8858, 2662, 8734, 2786);
		path.lineTo (6400, 5120);
		path.lineTo (8734, 7454);
		path.curveTo (8858, 7578, 8858, 7782, 8734, 7906);
		path.lineTo (7906, 8734);
		path.curveTo (7782, 8858, 7578, 8858, 7454, 8734);
		path.lineTo (5120, 6400);
		path.lineTo (2786, 8734);
		path.curveTo (2662, 8858, 2458, 8858, 2334, 8734);
		path.lineTo (1506, 7906);
		path.curveTo (1382, 7782, 1382, 7578, 1506, 7454);
		path.lineTo (3840, 5120);
		path.lineTo (1506, 2786);
		path.curveTo (1382, 2662, 1382, 2458, 1506, 2334);
		path.lineTo (2334, 1506);
		path.curveTo (2458, 1382, 2662, 1382, 2786, 1506);
		path.lineTo (5120, 3840);
		path.lineTo (7454, 1506);
		path.curveTo (7578, 1382, 7782, 1382, 7906, 1506);
		path.closePath();

		// Flips y so that y' = height - y. The scale below is applied to each point first. With w
		// = h = 20, s = 20/10240, so the reference point (5120, 3840) lands at (10, 12.5).
		AffineTransform iat = new AffineTransform(1, 0, 0, -1, 0, height);
		// One factor, taken from the smaller ratio, keeps the aspect ratio. With width 40 and
		// height 20, the icon spans x 0 to 20.
		iat.scale (Math.min(width / REFERENCE_SIZE_X, height / REFERENCE_SIZE_Y), Math.min(width / REFERENCE_SIZE_X, height / REFERENCE_SIZE_Y));
		Shape shape = iat.createTransformedShape(path);

		g.setLineWidth(STROKE_WIDTH);
		// The fill colour stays unset until setColor is called.
		g.setFillColor(color);
		g.setStrokeColor(Color.black);
		g.fillAndStroke(shape);
	}

}
