/*
 * Draws an icon from three subpaths in a 10240-unit reference square: a disc of radius 2560 around
 * 7040,3200, a small round hole in it, and a diagonal shaft reaching toward 1284,8273 whose edge
 * has three square steps. draw rebuilds the path on each call and flips and scales it into the
 * constructor's width and height. It then fills the path with the color from setColor and strokes
 * it black.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class PencilSymbol implements Icon {

	
	private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	private static final float LINE_WIDTH = 0.75f;
	private double width, height;
	private Color color;

	public PencilSymbol(double width, double height) {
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
		// Shaft outline. The far end is rounded between y 7731 and 8894, and the steps at x 2781,
		// 3686 and 4591 each drop 585 units. The run from 4790,4998 out to 1962,7825 and back to
		// 4602,4733 cuts a narrow slit into the shaft.
		gp.moveTo(4441.000000, 4442.000000);
		gp.lineTo(1377.000000, 7505.000000);
		gp.curveTo(1315.000000, 7567.000000, 1284.000000, 7643.000000, 1284.000000, 7731.000000);
		gp.lineTo(1284.000000, 8273.000000);
		gp.curveTo(1284.000000, 8413.000000, 1369.000000, 8532.000000, 1502.000000, 8577.000000);
		gp.lineTo(2454.000000, 8894.000000);
		gp.curveTo(2571.000000, 8933.000000, 2693.000000, 8904.000000, 2781.000000, 8817.000000);
		gp.lineTo(2781.000000, 8817.000000);
		gp.lineTo(2781.000000, 8231.000000);
		gp.curveTo(2781.000000, 8055.000000, 2925.000000, 7911.000000, 3101.000000, 7911.000000);
		gp.lineTo(3686.000000, 7911.000000);
		gp.lineTo(3686.000000, 7326.000000);
		gp.curveTo(3686.000000, 7150.000000, 3830.000000, 7006.000000, 4006.000000, 7006.000000);
		gp.lineTo(4591.000000, 7006.000000);
		gp.lineTo(4591.000000, 6421.000000);
		gp.curveTo(4591.000000, 6245.000000, 4735.000000, 6101.000000, 4911.000000, 6101.000000);
		gp.lineTo(5496.000000, 6101.000000);
		// This curve stays about 2880 units from the disc centre 7040,3200, while the disc radius
		// is 2560, so a gap of about 320 separates shaft and disc.
		gp.lineTo(5798.000000, 5799.000000);
		gp.curveTo(5404.000000, 5611.000000, 5060.000000, 5335.000000, 4790.000000, 4998.000000);
		gp.lineTo(1962.000000, 7825.000000);
		gp.lineTo(2026.000000, 7309.000000);
		gp.lineTo(4602.000000, 4733.000000);
		gp.curveTo(4543.000000, 4640.000000, 4489.000000, 4542.000000, 4441.000000, 4442.000000);
		gp.closePath();
		gp.moveTo(7040.000000, 640.000000);
		gp.curveTo(8454.000000, 640.000000, 9600.000000, 1786.000000, 9600.000000, 3200.000000);
		gp.curveTo(9600.000000, 4614.000000, 8454.000000, 5760.000000, 7040.000000, 5760.000000);
		gp.curveTo(5626.000000, 5760.000000, 4480.000000, 4614.000000, 4480.000000, 3200.000000);
		gp.curveTo(4480.000000, 1786.000000, 5626.000000, 640.000000, 7040.000000, 640.000000);
		gp.closePath();
		// Circle of radius 640 traced against the direction of the disc, so GeneralPath's non-zero
		// winding rule leaves it as a hole.
		gp.moveTo(7680.000000, 1920.000000);
		gp.curveTo(7327.000000, 1920.000000, 7040.000000, 2207.000000, 7040.000000, 2560.000000);
		gp.curveTo(7040.000000, 2913.000000, 7327.000000, 3200.000000, 7680.000000, 3200.000000);
		gp.curveTo(8033.000000, 3200.000000, 8320.000000, 2913.000000, 8320.000000, 2560.000000);
		gp.curveTo(8320.000000, 2207.000000, 8033.000000, 1920.000000, 7680.000000, 1920.000000);
		gp.closePath();
		
        // flip vertically and scale the reference square down to the icon size
        AffineTransform aftr = new AffineTransform(1, 0, 0, -1, 0, height);
        double scale = Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT);
        aftr.scale(scale, scale);
        Shape shape = aftr.createTransformedShape(gp);
		c.setLineWidth(LINE_WIDTH);
		c.setFillColor(color);
		c.setStrokeColor(Color.black);
		c.fillAndStroke(shape);
	}
	
}
