/*
 * Draws a help icon: a question-mark hook and a separate dot inside a ring, all as subpaths of one
 * path in a 10240-unit reference square. draw builds the path anew on each call and flips and
 * uniformly scales it into the width and height given to the constructor. It then fills the path
 * with the color set by setColor and strokes it black at width 0.75. The getters report the
 * constructor's size unchanged, so a caller can lay the icon out before drawing it.
 */
package com.solvalio.pdf.icons2;

import com.solvalio.pdf.util.DrawContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class HelpSymbol implements Icon {
	
	private static final int REFERENCE_WIDTH = 10240;
	private static final int REFERENCE_HEIGHT = 10240;
	private static final float LINE_WIDTH = 0.75f;
	
	private double width, height;
	private Color color;

	
	public HelpSymbol(double width, double height) {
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
		
		// Question-mark hook traced as one closed outline. The outer curve runs from the left end
		// across y 2240, and the stem reaches y 6400. The inner curve then comes back through y
		// 3520 and closes at the starting point.
		gp.moveTo(2888.000000, 3986.000000);
		gp.curveTo(2930.000000, 3526.000000, 3134.000000, 3112.000000, 3443.000000, 2803.000000);
		gp.curveTo(3791.000000, 2456.000000, 4271.000000, 2240.000000, 4800.000000, 2240.000000);
		gp.lineTo(5440.000000, 2240.000000);
		gp.curveTo(5969.000000, 2240.000000, 6449.000000, 2456.000000, 6797.000000, 2803.000000);
		gp.curveTo(7144.000000, 3151.000000, 7360.000000, 3631.000000, 7360.000000, 4160.000000);
		gp.curveTo(7360.000000, 4555.000000, 7243.000000, 4925.000000, 7031.000000, 5238.000000);
		gp.curveTo(6821.000000, 5548.000000, 6521.000000, 5794.000000, 6153.000000, 5941.000000);
		gp.lineTo(5760.000000, 6098.000000);
		gp.lineTo(5760.000000, 6240.000000);
		gp.curveTo(5760.000000, 6284.000000, 5744.000000, 6322.000000, 5713.000000, 6353.000000);
		gp.curveTo(5682.000000, 6384.000000, 5644.000000, 6400.000000, 5600.000000, 6400.000000);
		gp.lineTo(4640.000000, 6400.000000);
		gp.curveTo(4552.000000, 6400.000000, 4480.000000, 6328.000000, 4480.000000, 6240.000000);
		gp.lineTo(4480.000000, 6100.000000);
		gp.curveTo(4480.000000, 5839.000000, 4559.000000, 5592.000000, 4701.000000, 5382.000000);
		gp.curveTo(4841.000000, 5175.000000, 5041.000000, 5011.000000, 5285.000000, 4913.000000);
		gp.lineTo(5678.000000, 4756.000000);
		gp.curveTo(5806.000000, 4705.000000, 5908.000000, 4623.000000, 5976.000000, 4523.000000);
		gp.curveTo(6043.000000, 4424.000000, 6080.000000, 4300.000000, 6080.000000, 4160.000000);
		gp.curveTo(6080.000000, 3984.000000, 6008.000000, 3824.000000, 5892.000000, 3708.000000);
		gp.curveTo(5776.000000, 3592.000000, 5616.000000, 3520.000000, 5440.000000, 3520.000000);
		gp.lineTo(4800.000000, 3520.000000);
		gp.curveTo(4624.000000, 3520.000000, 4464.000000, 3592.000000, 4348.000000, 3708.000000);
		gp.curveTo(4261.000000, 3795.000000, 4199.000000, 3907.000000, 4173.000000, 4032.000000);
		gp.curveTo(4158.000000, 4107.000000, 4093.000000, 4160.000000, 4016.000000, 4160.000000);
		gp.lineTo(3047.000000, 4160.000000);
		gp.curveTo(3001.000000, 4160.000000, 2961.000000, 4142.000000, 2929.000000, 4108.000000);
		gp.curveTo(2898.000000, 4074.000000, 2884.000000, 4032.000000, 2888.000000, 3986.000000);
		gp.closePath();
		// Dot below the stem: a 1280-unit square spanning x 4480 to 5760 and y 6720 to 8000, with
		// corners rounded at radius 160.
		gp.moveTo(4640.000000, 6720.000000);
		gp.lineTo(5600.000000, 6720.000000);
		gp.curveTo(5688.000000, 6720.000000, 5760.000000, 6792.000000, 5760.000000, 6880.000000);
		gp.lineTo(5760.000000, 7840.000000);
		gp.curveTo(5760.000000, 7928.000000, 5688.000000, 8000.000000, 5600.000000, 8000.000000);
		gp.lineTo(4640.000000, 8000.000000);
		gp.curveTo(4552.000000, 8000.000000, 4480.000000, 7928.000000, 4480.000000, 7840.000000);
		gp.lineTo(4480.000000, 6880.000000);
		gp.curveTo(4480.000000, 6792.000000, 4552.000000, 6720.000000, 4640.000000, 6720.000000);
		gp.closePath();
		// Outer circle of the ring, made of four cubic arcs joining points on the diagonals at
		// 1952 and 8288. Their distance from the centre 5120,5120 gives a radius of about 4480.
		gp.moveTo(8288.000000, 1952.000000);
		gp.curveTo(10037.000000, 3702.000000, 10037.000000, 6538.000000, 8288.000000, 8288.000000);
		gp.curveTo(6538.000000, 10037.000000, 3702.000000, 10037.000000, 1952.000000, 8288.000000);
		gp.curveTo(203.000000, 6538.000000, 203.000000, 3702.000000, 1952.000000, 1952.000000);
		gp.curveTo(3702.000000, 203.000000, 6538.000000, 203.000000, 8288.000000, 1952.000000);
		gp.closePath();
		// Inner circle, radius about 3840, traced in the opposite direction to the outer one.
		// Under GeneralPath's default non-zero winding rule the disc inside it cancels, so only a
		// band about 640 units wide fills and the question mark and dot stand on their own.
		gp.moveTo(7835.000000, 7835.000000);
		gp.curveTo(9335.000000, 6336.000000, 9335.000000, 3904.000000, 7835.000000, 2405.000000);
		gp.curveTo(6336.000000, 905.000000, 3904.000000, 905.000000, 2405.000000, 2405.000000);
		gp.curveTo(905.000000, 3904.000000, 905.000000, 6336.000000, 2405.000000, 7835.000000);
		gp.curveTo(3904.000000, 9335.000000, 6336.000000, 9335.000000, 7835.000000, 7835.000000);
		gp.closePath();
		
        // flip vertically and scale the reference square down to the icon size
        AffineTransform aftr = new AffineTransform(1, 0, 0, -1, 0, height);
        // For a 20 by 20 icon the scale is 20/10240, so the 640-unit band ends up 1.25 wide. The
        // stroke width of 0.75 does not shrink with the icon, because only the path is
        // transformed.
        double scale = Math.min(width / REFERENCE_WIDTH, height / REFERENCE_HEIGHT);
        aftr.scale(scale, scale);
        Shape shape = aftr.createTransformedShape(gp);
		c.setLineWidth(LINE_WIDTH);
		c.setFillColor(color);
		c.setStrokeColor(Color.black);
		c.fillAndStroke(shape);	
	}

}
