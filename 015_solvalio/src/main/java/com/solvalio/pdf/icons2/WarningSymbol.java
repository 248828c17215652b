/*
 * Draws a warning triangle as a single closed outline in a 10240-unit reference square. The apex
 * sits near 5120,1595 and the base runs along y 8960 from x 1197 to 9043, with short curves
 * rounding all three corners. draw flips and scales the outline into the constructor's size, fills
 * it with the color from setColor and strokes it black.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class WarningSymbol implements Icon {

	
	private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	private static final float LINE_WIDTH = 0.75f;
	private double width, height;
	private Color color;

	public WarningSymbol(double width, double height) {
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
		
		gp.moveTo(5396.000000, 1754.000000);
		// The long sides are cubic curves whose control points lie inside the straight line
		// between their ends (x 6000 against about 6963 at y 4440), so both sides bow inward.
		gp.curveTo(6000.000000, 4440.000000, 6800.000000, 6240.000000, 9319.000000, 8479.000000);
		gp.curveTo(9379.000000, 8580.000000, 9379.000000, 8697.000000, 9320.000000, 8799.000000);
		gp.curveTo(9262.000000, 8901.000000, 9161.000000, 8960.000000, 9043.000000, 8960.000000);
		gp.lineTo(1197.000000, 8960.000000);
		gp.curveTo(1079.000000, 8960.000000, 978.000000, 8901.000000, 920.000000, 8799.000000);
		gp.curveTo(861.000000, 8697.000000, 861.000000, 8580.000000, 921.000000, 8479.000000);
		gp.curveTo(3400.000000, 6240.000000, 4200.000000, 4440.000000, 4844.000000, 1754.000000);
		gp.curveTo(4903.000000, 1653.000000, 5003.000000, 1595.000000, 5120.000000, 1595.000000);
		gp.curveTo(5237.000000, 1595.000000, 5337.000000, 1653.000000, 5396.000000, 1754.000000);
		gp.closePath();
		
		
        // flip vertically and scale the reference square down to the icon size
        AffineTransform aftr = new AffineTransform(1, 0, 0, -1, 0, height);
        // For a 24 by 24 icon the scale is 24/10240, so the base at y 8960 maps to 24 - 21 = 3.
        double scale = Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT);
        aftr.scale(scale, scale);
        Shape shape = aftr.createTransformedShape(gp);
		c.setLineWidth(LINE_WIDTH);
		c.setFillColor(color);
		c.setStrokeColor(Color.black);
		c.fillAndStroke(shape);			
	}

}
