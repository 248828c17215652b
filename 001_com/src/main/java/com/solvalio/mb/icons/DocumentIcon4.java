/*
 * Paints a document glyph: a page outline with a gap at its lower right, three rounded text bars,
 * and a check mark in that gap, all filled with one color. paintGlyph saves the caller's transform
 * on a small stack, scales the design coordinates by 25.6, fills the five paths and pops the saved
 * transform back. The enabled flag picks between the inherited enabled and disabled colors. That
 * color is set once before the first fill and is reused for every shape.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DocumentIcon4 extends BaseIcon {
	
	public DocumentIcon4(int nSize) {
		size = nSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> lst = new LinkedList<AffineTransform>();
		lst.push(g2d.getTransform());
		// scale the glyph's design coordinates to the icon
		AffineTransform tx = new AffineTransform(25.6F, 0.0F, 0.0F, 25.6F, 0.0F, 0.0F);
		g2d.transform(tx);
		
		// page outline, open at the lower right corner
		GeneralPath gp0 = new GeneralPath();
		gp0.moveTo(20.0, 37.0);
		gp0.lineTo(9.76, 37.0);
		gp0.curveTo(8.110001, 37.0, 6.76, 35.65, 6.76, 34.0);
		gp0.lineTo(6.76, 6.0);
		gp0.curveTo(6.76, 4.35, 8.110001, 3.0, 9.76, 3.0);
		gp0.lineTo(30.23, 3.0);
		gp0.curveTo(31.88, 3.0, 33.23, 4.35, 33.23, 6.0);
		// The right edge stops at y=23 and the bottom edge at x=20, leaving the corner open so the
		// check mark drawn later (x about 23.6–37.1, y about 27–37) sits in the gap rather than on
		// the frame.
		gp0.lineTo(33.23, 23.0);
		gp0.lineTo(31.23, 23.0);
		gp0.lineTo(31.23, 6.0);
		gp0.curveTo(31.23, 5.45, 30.779999, 5.0, 30.23, 5.0);
		gp0.lineTo(9.76, 5.0);
		gp0.curveTo(9.21, 5.0, 8.76, 5.45, 8.76, 6.0);
		gp0.lineTo(8.76, 34.0);
		gp0.curveTo(8.76, 34.55, 9.21, 35.0, 9.76, 35.0);
		gp0.lineTo(20.0, 35.0);
		gp0.lineTo(20.0, 37.0);
		gp0.closePath();
		g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(gp0);
		
		// text lines
		GeneralPath gp1 = new GeneralPath();
		// Each bar is 2 units tall with radius-1 rounded ends. The first and third bars run from
		// x=12 to 28, and the middle one stops at 25.
		gp1.moveTo(27.0, 11.0);
		gp1.lineTo(13.0, 11.0);
		gp1.curveTo(12.45, 11.0, 12.0, 10.55, 12.0, 10.0);
		gp1.curveTo(12.0, 9.45, 12.45, 9.0, 13.0, 9.0);
		gp1.lineTo(27.0, 9.0);
		gp1.curveTo(27.55, 9.0, 28.0, 9.45, 28.0, 10.0);
		gp1.curveTo(28.0, 10.55, 27.55, 11.0, 27.0, 11.0);
		gp1.closePath();
		g2d.fill(gp1);
		
		GeneralPath gp2 = new GeneralPath();
		gp2.moveTo(24.0, 16.0);
		gp2.lineTo(13.0, 16.0);
		gp2.curveTo(12.45, 16.0, 12.0, 15.55, 12.0, 15.0);
		gp2.curveTo(12.0, 14.45, 12.45, 14.0, 13.0, 14.0);
		gp2.lineTo(24.0, 14.0);
		gp2.curveTo(24.55, 14.0, 25.0, 14.45, 25.0, 15.0);
		gp2.curveTo(25.0, 15.55, 24.55, 16.0, 24.0, 16.0);
		gp2.closePath();
		g2d.fill(gp2);
		
		GeneralPath gp3 = new GeneralPath();
		gp3.moveTo(27.0, 21.0);
		gp3.lineTo(13.0, 21.0);
		gp3.curveTo(12.45, 21.0, 12.0, 20.55, 12.0, 20.0);
		gp3.curveTo(12.0, 19.45, 12.45, 19.0, 13.0, 19.0);
		gp3.lineTo(27.0, 19.0);
		gp3.curveTo(27.55, 19.0, 28.0, 19.45, 28.0, 20.0);
		gp3.curveTo(28.0, 20.55, 27.55, 21.0, 27.0, 21.0);
		gp3.closePath();
		g2d.fill(gp3);
		
		// check mark
		GeneralPath gp4 = new GeneralPath();
		gp4.moveTo(28.15, 37.0);
		gp4.lineTo(28.15, 37.0);
		gp4.curveTo(27.88, 37.0, 27.63, 36.89, 27.44, 36.71);
		gp4.lineTo(23.95, 33.219997);
		gp4.curveTo(23.560001, 32.829998, 23.560001, 32.199997, 23.95, 31.809998);
		gp4.curveTo(24.34, 31.419998, 24.970001, 31.419998, 25.36, 31.809998);
		gp4.lineTo(28.140001, 34.589996);
		gp4.lineTo(35.29, 27.439997);
		gp4.curveTo(35.68, 27.049997, 36.31, 27.049997, 36.7, 27.439997);
		gp4.curveTo(37.09, 27.829996, 37.09, 28.459997, 36.7, 28.849997);
		gp4.lineTo(28.85, 36.699997);
		gp4.curveTo(28.66, 36.889996, 28.41, 36.989998, 28.140001, 36.989998);
		gp4.closePath();
		g2d.fill(gp4);
		
		// Popping the transform pushed at the start undoes the 25.6 scale, so later painting by
		// the caller is unscaled; the paint chosen above stays set on g2d.
		g2d.setTransform(lst.pop());
	}
}
