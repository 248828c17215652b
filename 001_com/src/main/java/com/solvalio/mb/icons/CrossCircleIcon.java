/*
 * Paints a ring with a diagonal cross centred in it, as a glyph for the base icon class.
 * paintGlyph scales the caller's transform by 25.6, so the 40-unit design square spans 1024 units.
 * It fills the ring in baseIconColor and the cross in crossColor, or both in disabledIconColor
 * when disabled, then restores the saved transform.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * An icon with a big circle with cross in it.
 */
public class CrossCircleIcon extends BaseIcon {
	/**
	 * This defaults to baseIconColor, so the one-argument constructor draws the ring and cross in
	 * one color.
	 */
	private Color crossColor = baseIconColor;

	public CrossCircleIcon(int size) {
		this.size = size;
	}

	public CrossCircleIcon(int size, Color c) {
		this.size = size;
		crossColor = c;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> ast = new LinkedList<AffineTransform>();
		ast.push(g2d.getTransform());

		g2d.transform(new AffineTransform(2.56e+01f, 0, 0, 2.56e+01f, 0, 0));

		// Group root
		{

			// Path
			{
				GeneralPath p0 = new GeneralPath();
				// The outer circle has radius 17 and the inner radius 15, both around (20, 20).
				// They are traced in opposite directions, so the non-zero fill leaves a ring 2
				// units wide.
				p0.moveTo(2e+01, 3.7e+01);
				p0.curveTo(1.063e+01, 3.7e+01, 3, 2.937e+01, 3, 2e+01);
				p0.curveTo(3, 1.063e+01, 1.063e+01, 3, 2e+01, 3);
				p0.curveTo(2.937e+01, 3, 3.7e+01, 1.063e+01, 3.7e+01, 2e+01);
				p0.curveTo(3.7e+01, 2.937e+01, 2.937e+01, 3.7e+01, 2e+01,
						3.7e+01);
				p0.closePath();
				p0.moveTo(2e+01, 5);
				p0.curveTo(1.173e+01, 5, 5, 1.173e+01, 5, 2e+01);
				p0.curveTo(5, 2.827e+01, 1.173e+01, 3.5e+01, 2e+01, 3.5e+01);
				p0.curveTo(2.827e+01, 3.5e+01, 3.5e+01, 2.827e+01, 3.5e+01, 2e+01);
				p0.curveTo(3.5e+01, 1.173e+01, 2.827e+01, 5, 2e+01, 5);
				p0.closePath();
				g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
				g2d.fill(p0);
			}
			
			{
				GeneralPath p0 = new GeneralPath();
				// This is a twelve-point outline of two diagonal bars that cross at (20, 20). The
				// bars are about 2 units thick; for example, the tip corners (26.36, 27.78) and
				// (27.78, 26.36) lie 2.0 apart.
				p0.moveTo((2.636e+01), (2.778e+01));
				p0.lineTo((2e+01), (2.141e+01));
				p0.lineTo((1.364e+01), (2.778e+01));
				p0.lineTo((1.222e+01), (2.636e+01));
				p0.lineTo((1.859e+01), (2e+01));
				p0.lineTo((1.222e+01), (1.364e+01));
				p0.lineTo((1.364e+01), (1.222e+01));
				p0.lineTo((2e+01), (1.859e+01));
				p0.lineTo((2.636e+01), (1.222e+01));
				p0.lineTo((2.778e+01), (1.364e+01));
				p0.lineTo((2.141e+01), (2e+01));
				p0.lineTo((2.778e+01), (2.636e+01));
				p0.lineTo((2.636e+01), (2.778e+01));
				p0.closePath();
				
				g2d.setPaint(enabled ? crossColor : disabledIconColor);
				g2d.fill(p0);
			}
		}

		g2d.setTransform(ast.pop());
	}
}
