/*
 * Draws an arrow-like figure inside a thin ring, sized to a caller-given box and painted through a
 * DrawContext. draw builds three closed subpaths on a 10240-unit design grid, maps them into the
 * box with a vertical flip and uniform scale, fills with the colour from setColor and strokes in
 * black.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class HomeIcon implements Icon {
	private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	private static final float STROKE_WIDTH = .75f;
	
	private double width;
	private double height;
	private Color color;
	
	public HomeIcon(double width, double height) {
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
		// Arrow outline: the apex near design y 2077 is sent by the flip to the largest output y,
		// and the shaft runs between x 4480 and 5760 down to y 8000.
		path.moveTo(2747, 4348);
		path.lineTo(4894, 2201);
		path.curveTo(5018, 2077, 5222, 2077, 5346, 2201);
		path.lineTo(7493, 4348);
		path.curveTo(7617, 4472, 7680, 4624, 7680, 4800);
		path.lineTo(7680, 5959);
		path.curveTo(7680, 6025, 7642, 6081, 7581, 6107);
		path.curveTo(7520, 6132, 7454, 6119, 7407, 6072);
		path.lineTo(5760, 4425);
		path.lineTo(5760, 7680);
		path.curveTo(5760, 7856, 5616, 8000, 5440, 8000);
		path.lineTo(4800, 8000);
		path.curveTo(4624, 8000, 4480, 7856, 4480, 7680);
		path.lineTo(4480, 4425);
		path.lineTo(2833, 6072);
		path.curveTo(2786, 6119, 2720, 6132, 2659, 6107);
		path.curveTo(2598, 6081, 2560, 6025, 2560, 5959);
		path.lineTo(2560, 4800);
		path.curveTo(2560, 4624, 2623, 4472, 2747, 4348);
		path.closePath();
		
		// Outer circle, radius about 4480 around (5120, 5120), starting at the 45 degree point.
		path.moveTo(8288, 1952);
		path.curveTo(10037, 3702, 10037, 6538, 8288, 8288);
		path.curveTo(6538, 10037, 3702, 10037, 1952, 8288);
		path.curveTo(203, 6538, 203, 3702, 1952, 1952);
		path.curveTo(3702, 203, 6538, 203, 8288, 1952);
		path.closePath();
		
		// Inner circle, radius about 3840, traced in the opposite direction, so the non-zero
		// winding rule leaves only a band about 640 units wide filled.
		path.moveTo(7835, 7835);
		path.curveTo(9335, 6336, 9335, 3904, 7835, 2405);
		path.curveTo(6336, 905, 3904, 905, 2405, 2405);
		path.curveTo(905, 3904, 905, 6336, 2405, 7835);
		path.curveTo(3904, 9335, 6336, 9335, 7835, 7835);
		path.closePath();

		// Flip vertically and scale the design grid to the icon size
		AffineTransform at = new AffineTransform(1, 0, 0, -1, 0, height);
		double scale = Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT);
		at.scale(scale, scale);
		
		Shape shape = at.createTransformedShape(path);

		// The line width is set after the shape is transformed, so the stroke stays 0.75 whatever
		// the icon size.
		canvas.setLineWidth(STROKE_WIDTH);
		canvas.setFillColor(color);
		canvas.setStrokeColor(Color.black);
		canvas.fillAndStroke(shape);
	}
}
