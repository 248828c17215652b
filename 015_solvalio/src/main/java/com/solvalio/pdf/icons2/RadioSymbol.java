/*
 * Draws five concentric circles around 5120,5120 in a 10240-unit reference square, combined in one
 * path so that they fill as two rings and a centre dot. draw rebuilds the path on each call, then
 * flips and uniformly scales it into the constructor's width and height. It fills the path with
 * the color from setColor and strokes it in black.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class RadioSymbol implements Icon {

	
	private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	private static final float LINE_WIDTH = 0.75f;
	private double width, height;
	private Color color;

	public RadioSymbol(double width, double height) {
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
	public void draw(DrawContext c) {
		GeneralPath gp = new GeneralPath();
		
		// Each circle is four cubic quarter-arcs whose control points sit about 0.552 of the
		// radius from the ends, the usual Bezier circle approximation; here 2298/4160.
		gp.moveTo(5120.000000, 960.000000);
		gp.curveTo(7418.000000, 960.000000, 9280.000000, 2822.000000, 9280.000000, 5120.000000);
		gp.curveTo(9280.000000, 7418.000000, 7418.000000, 9280.000000, 5120.000000, 9280.000000);
		gp.curveTo(2822.000000, 9280.000000, 960.000000, 7418.000000, 960.000000, 5120.000000);
		gp.curveTo(960.000000, 2822.000000, 2822.000000, 960.000000, 5120.000000, 960.000000);
		gp.closePath();
		// Radii run 4160, 3200, 2560, 1600 and 960, and each circle turns opposite to the one
		// before. Under the non-zero winding rule the count therefore alternates 1, 0, 1, 0, 1
		// from the outside in. The bands 4160 to 3200 and 2560 to 1600 fill, plus the disc of
		// radius 960.
		gp.moveTo(5120.000000, 1920.000000);
		gp.curveTo(3353.000000, 1920.000000, 1920.000000, 3353.000000, 1920.000000, 5120.000000);
		gp.curveTo(1920.000000, 6887.000000, 3353.000000, 8320.000000, 5120.000000, 8320.000000);
		gp.curveTo(6887.000000, 8320.000000, 8320.000000, 6887.000000, 8320.000000, 5120.000000);
		gp.curveTo(8320.000000, 3353.000000, 6887.000000, 1920.000000, 5120.000000, 1920.000000);
		gp.closePath();
		gp.moveTo(5120.000000, 2560.000000);
		gp.curveTo(6534.000000, 2560.000000, 7680.000000, 3706.000000, 7680.000000, 5120.000000);
		gp.curveTo(7680.000000, 6534.000000, 6534.000000, 7680.000000, 5120.000000, 7680.000000);
		gp.curveTo(3706.000000, 7680.000000, 2560.000000, 6534.000000, 2560.000000, 5120.000000);
		gp.curveTo(2560.000000, 3706.000000, 3706.000000, 2560.000000, 5120.000000, 2560.000000);
		gp.closePath();
		gp.moveTo(5120.000000, 3520.000000);
		gp.curveTo(4236.000000, 3520.000000, 3520.000000, 4236.000000, 3520.000000, 5120.000000);
		gp.curveTo(3520.000000, 6004.000000, 4236.000000, 6720.000000, 5120.000000, 6720.000000);
		gp.curveTo(6004.000000, 6720.000000, 6720.000000, 6004.000000, 6720.000000, 5120.000000);
		gp.curveTo(6720.000000, 4236.000000, 6004.000000, 3520.000000, 5120.000000, 3520.000000);
		gp.closePath();
		gp.moveTo(5120.000000, 4160.000000);
		gp.curveTo(5650.000000, 4160.000000, 6080.000000, 4590.000000, 6080.000000, 5120.000000);
		gp.curveTo(6080.000000, 5650.000000, 5650.000000, 6080.000000, 5120.000000, 6080.000000);
		gp.curveTo(4590.000000, 6080.000000, 4160.000000, 5650.000000, 4160.000000, 5120.000000);
		gp.curveTo(4160.000000, 4590.000000, 4590.000000, 4160.000000, 5120.000000, 4160.000000);
		gp.closePath();
		
        // flip vertically and scale the reference square down to the icon size
        AffineTransform aftr = new AffineTransform(1, 0, 0, -1, 0, height);
        // At 16 by 16 the scale is 16/10240, so the outer radius 4160 becomes 6.5 and the centre
        // dot's radius becomes 1.5.
        double scale = Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT);
        aftr.scale(scale, scale);
        Shape shape = aftr.createTransformedShape(gp);
		c.setLineWidth(LINE_WIDTH);
		c.setFillColor(color);
		c.setStrokeColor(Color.black);
		c.fillAndStroke(shape);
	}
	
}
