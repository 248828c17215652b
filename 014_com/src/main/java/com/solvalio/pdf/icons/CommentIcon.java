/*
 * Draws a fixed closed outline of cubic curves, defined in a 10240-unit reference square, into a
 * DrawContext at the constructor's width and height. The outline is filled with the colour from
 * setColor and stroked in black.
 */
package com.solvalio.pdf.icons;

import com.solvalio.pdf.icons2.Icon;
import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class CommentIcon implements Icon {

	private static final int REFERENCE_SIZE_X = 10240;
	private static final int REFERENCE_SIZE_Y = 10240;
	private static final float STROKE_WIDTH = 0.75f;
	private double width;
	private double height;

	private Color color;

	public CommentIcon(double w, double h) {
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
		// All points, control points included, lie between 640 and 9600 in x and between 640 and
		// 9280 in y, inside the reference square.
		path.moveTo (5120, 640);
		path.curveTo (7594, 640, 9600, 2216, 9600, 4160);
		path.curveTo (9600, 5071, 9160, 5900, 8438, 6525);
		path.curveTo (8330, 6618, 8264, 6728, 8232, 6866);
		path.curveTo (7914, 8259, 6746, 9280, 5120, 9280);
		path.curveTo (5333, 9067, 5474, 8805, 5569, 8519);
		path.curveTo (5635, 8321, 5606, 8121, 5485, 7950);
		path.curveTo (5365, 7778, 5187, 7683, 4978, 7678);
		path.curveTo (2569, 7619, 640, 6067, 640, 4160);
		path.curveTo (640, 2216, 2646, 640, 5120, 640);
		path.closePath();

		// Maps each point (x, y) to (s·x, height − s·y), where s is the smaller of width/10240 and
		// height/10240. A 10-unit icon therefore maps (5120, 640) to (5, 9.375).
		AffineTransform iat = new AffineTransform(1, 0, 0, -1, 0, height);
		iat.scale (Math.min(width / REFERENCE_SIZE_X, height / REFERENCE_SIZE_Y), Math.min(width / REFERENCE_SIZE_X, height / REFERENCE_SIZE_Y));
		Shape shape = iat.createTransformedShape(path);

		// The stroke width is not scaled, so it stays 0.75 however small the icon is drawn.
		g.setLineWidth(STROKE_WIDTH);
		g.setFillColor(color);
		g.setStrokeColor(Color.black);
		g.fillAndStroke(shape);
	}

}
