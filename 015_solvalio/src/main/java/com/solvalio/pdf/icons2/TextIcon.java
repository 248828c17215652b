/*
 * Draws a single closed figure with two vertical stems and a rounded bowl on the left, scaled to a
 * caller-given box and painted through a DrawContext. draw builds it on a 10240-unit design grid,
 * flips and scales it into the box, fills it with the setColor colour and strokes it in black.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class TextIcon implements Icon {
	private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	private static final float STROKE_WIDTH = .75f;

	private double width;
	private double height;
	private Color color;

	public TextIcon(double width, double height) {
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
		// The top bar spans x 3840 to 8960, and the stems at x 3840 to 5120 and 6400 to 7680 run
		// down to design y 8960.
		path.moveTo(3840, 1280);
		path.lineTo(8640, 1280);
		path.curveTo(8816, 1280, 8960, 1424, 8960, 1600);
		path.lineTo(8960, 2240);
		path.curveTo(8960, 2416, 8816, 2560, 8640, 2560);
		path.lineTo(7680, 2560);
		path.lineTo(7680, 8640);
		path.curveTo(7680, 8816, 7536, 8960, 7360, 8960);
		path.lineTo(6720, 8960);
		path.curveTo(6544, 8960, 6400, 8816, 6400, 8640);
		path.lineTo(6400, 2560);
		path.lineTo(5120, 2560);
		path.lineTo(5120, 8640);
		path.curveTo(5120, 8816, 4976, 8960, 4800, 8960);
		path.lineTo(4160, 8960);
		path.curveTo(3984, 8960, 3840, 8816, 3840, 8640);
		// These steps stay on x = 3840 and form one straight edge back to the bowl at y 5760.
		path.lineTo(3840, 6720);
		path.lineTo(3840, 6400);
		path.lineTo(3840, 5760);
		path.lineTo(3520, 5760);
		// Half circle of radius 2240 around (3520, 3520) that closes back to the top bar.
		path.curveTo(2283, 5760, 1280, 4757, 1280, 3520);
		path.curveTo(1280, 2283, 2283, 1280, 3520, 1280);
		path.lineTo(3840, 1280);
		path.closePath();
		
		// Flip vertically and scale the design grid to the icon size
		AffineTransform at = new AffineTransform(1, 0, 0, -1, 0, height);
		double scale = Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT);
		at.scale(scale, scale);
		
		Shape shape = at.createTransformedShape(path);

		canvas.setLineWidth(STROKE_WIDTH);
		canvas.setFillColor(color);
		canvas.setStrokeColor(Color.black);
		canvas.fillAndStroke(shape);
	}
}
