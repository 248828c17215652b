package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * An arrow inside a ring, drawn in a 10240 by 10240 reference square, scaled uniformly to fit,
 * filled with the set color and outlined in black.
 */
public class ArrowRingIcon implements Icon {
	
	/**
	 * The width of the coordinate space the icon's path is defined in
	 */
	private static final int REFERENCE_WIDTH = 10240;

	/**
	 * The height of the coordinate space the icon's path is defined in
	 */
	private static final int REFERENCE_HEIGHT = 10240;
	
	/**
	 * The width of the icon's stroke on the canvas
	 */
	private static final float STROKE_WIDTH = 0.75f;

	/**
	 * The width of the icon
	 */
	private double width;

	/**
	 * The height of the icon
	 */
	private double height;

	/**
	 * The color of the icon
	 */
	private Color color;

	public ArrowRingIcon(double width, double height) {
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * The width of the icon
	 * @return width
	 */
	@Override
	public double getWidth() {
		return width;
	}

	/**
	 * The height of the icon
	 * @return height
	 */
	@Override
	public double getHeight() {
		return height;
	}

	/**
	 * Draw a scaled icon on a canvas
	 * @param c The canvas to draw the icon on
	 */
	@Override
	public void draw(DrawContext c) {
		GeneralPath path = new GeneralPath();
		
		path.moveTo(5892, 2747); path.lineTo(8039, 4894); path.curveTo(8163, 5018, 8163, 5222, 8039, 5346);path.lineTo(5892, 7493); path.curveTo(5768, 7617, 5616, 7680, 5440, 7680); path.lineTo(4281, 7680); path.curveTo(4215, 7680, 4159, 7642, 4133, 7581);path.curveTo(4108, 7520, 4121, 7454, 4168, 7407);path.lineTo(5815, 5760); path.lineTo(2560, 5760); path.curveTo(2384, 5760, 2240, 5616, 2240, 5440); path.lineTo(2240, 4800); path.curveTo(2240, 4624, 2384, 4480, 2560, 4480); path.lineTo(5815, 4480);path.lineTo(4168, 2833); path.curveTo(4121, 2786, 4108, 2720, 4133, 2659); path.curveTo(4159, 2598, 4215, 2560, 4281, 2560); path.lineTo(5440, 2560); path.curveTo(5616, 2560, 5768, 2623, 5892, 2747); path.closePath();
		path.moveTo(8288, 1952); path.curveTo(10037, 3702, 10037, 6538, 8288, 8288); path.curveTo(6538, 10037, 3702, 10037, 1952, 8288); path.curveTo(203, 6538, 203, 3702, 1952, 1952); path.curveTo(3702, 203, 6538, 203, 8288, 1952); path.closePath();
		// This inner circle runs opposite to the outer one. Under GeneralPath's default non-zero
		// winding rule, the band between the circles fills as a ring and the inside stays open.
		// The arrow runs the same way as the outer circle, so it fills again; reversing any of the
		// three breaks this.
		path.moveTo(7835, 7835); path.curveTo(9335, 6336, 9335, 3904, 7835, 2405); path.curveTo(6336, 905, 3904, 905, 2405, 2405); path.curveTo(905, 3904, 905, 6336, 2405, 7835); path.curveTo(3904, 9335, 6336, 9335, 7835, 7835); path.closePath();
		
		// Maps (x, y) to (scale * x, height - scale * y). With width and height 16, scale is
		// 16/10240, and the ring centre (5120, 5120) lands at (8, 8).
		AffineTransform at = new AffineTransform(1, 0, 0, -1, 0, height);
		double sx = width / REFERENCE_WIDTH;
		double sy = height / REFERENCE_HEIGHT;
		double scale = Math.min(sx, sy);
		at.scale(scale, scale);
		
		Shape shape = at.createTransformedShape(path);
		c.setLineWidth(STROKE_WIDTH);
		c.setFillColor(color);
		c.setStrokeColor(Color.black);
		c.fillAndStroke(shape);
	}
}
