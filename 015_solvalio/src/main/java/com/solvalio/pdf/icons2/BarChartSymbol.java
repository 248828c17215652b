/*
 * Draws a bar-chart icon: three bars on a shared base line plus an L-shaped axis, built as one
 * path in a 10240-unit reference square. The path is then flipped and uniformly scaled into the
 * width and height fixed at construction, filled with the color from setColor and outlined in
 * black. Until setColor is called the color field is null.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class BarChartSymbol implements Icon {

	private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	private static final float LINE_WIDTH = 0.75f;
	private double width, height;
	private Color color;

	public BarChartSymbol(double width, double height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void setColor(Color color) {
		this.color = color;
		
	}

	@Override
	public void draw(DrawContext c) {
		GeneralPath gp = new GeneralPath();
		// The bars all end at y 8960 and reach toward smaller y by different amounts: 6667.519 for
		// this one, 3720 for the next and 5011.6445 for the third.
		gp.moveTo(2240.000000, 2292.481000);
		gp.lineTo(3840.000000, 2292.481000);
		gp.lineTo(3840.000000, 8960.000000);
		gp.lineTo(2240.000000, 8960.000000);
		gp.closePath();
		gp.moveTo(7360.000000, 5240.000000);
		gp.lineTo(8960.000000, 5240.000000);
		gp.lineTo(8960.000000, 8960.000000);
		gp.lineTo(7360.000000, 8960.000000);
		gp.closePath();
		gp.moveTo(4800.000000, 3948.355500);
		gp.lineTo(6400.000000, 3948.355500);
		gp.lineTo(6400.000000, 8960.000000);
		gp.lineTo(4800.000000, 8960.000000);
		gp.closePath();
		gp.moveTo(1280.000000, 8960.000000);
		gp.lineTo(9650.000000, 8960.000000);
		gp.lineTo(9650.000000, 9650.000000);
		gp.lineTo(1280.000000, 9650.000000);
		gp.lineTo(640.000000, 9650.000000);
		gp.lineTo(640.000000, 8960.000000);
		gp.lineTo(640.000000, 1280.000000);
		gp.lineTo(1280.000000, 1280.000000);
		gp.closePath();
		
        // flip vertically and scale the reference square down to the icon size
        AffineTransform aftr = new AffineTransform(1, 0, 0, -1, 0, height);
        // Taking the smaller ratio keeps the square's proportions. For a 20 by 10 icon the scale
        // is 10/10240, so the base line y 8960 becomes 8.75 and the flip puts it at 10 - 8.75 =
        // 1.25.
        double scale = Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT);
        aftr.scale(scale, scale);
        Shape shape = aftr.createTransformedShape(gp);
		c.setLineWidth(LINE_WIDTH);
		c.setFillColor(color);
		c.setStrokeColor(Color.black);
		c.fillAndStroke(shape);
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
