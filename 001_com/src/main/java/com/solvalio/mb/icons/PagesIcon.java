/*
 * Paints a two-colour glyph of a serifed vertical bar cutting through a rounded rectangle, by
 * scaling fixed path coordinates onto the supplied Graphics2D. The bar and the part of the
 * rectangle to its right share one path, filled in color. The part to the left of the bar is a
 * separate path, filled in baseIconColor. Both switch to disabledIconColor when inactive, and the
 * caller's transform is restored at the end.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PagesIcon extends BaseIcon {
	
	public PagesIcon(int iSize) {
		size = iSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2, boolean active) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		
		transformStack.push(g2.getTransform());

		// Glyph coordinates run from 2 to 38 and are scaled by 25.6, so the 2-unit-wide bar
		// becomes 51.2 units wide in the incoming space.
		AffineTransform factor = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
		g2.transform(factor);
	 
		GeneralPath gp = new GeneralPath();
		 gp.moveTo(32.0, 38.0);
		 gp.lineTo(24.0, 38.0);
		 gp.curveTo(23.45, 38.0, 23.0, 37.55, 23.0, 37.0);
		 gp.curveTo(23.0, 36.45, 23.45, 36.0, 24.0, 36.0);
		 gp.lineTo(27.0, 36.0);
		 gp.lineTo(27.0, 4.0);
		 gp.lineTo(24.0, 4.0);
		 gp.curveTo(23.45, 4.0, 23.0, 3.55, 23.0, 3.0);
		 gp.curveTo(23.0, 2.45, 23.45, 2.0, 24.0, 2.0);
		 gp.lineTo(32.0, 2.0);
		 gp.curveTo(32.55, 2.0, 33.0, 2.45, 33.0, 3.0);
		 gp.curveTo(33.0, 3.55, 32.55, 4.0, 32.0, 4.0);
		 gp.lineTo(29.0, 4.0);
		 gp.lineTo(29.0, 10.0);
		 gp.lineTo(35.0, 10.0);
		 gp.curveTo(36.65, 10.0, 38.0, 11.34, 38.0, 13.0);
		 gp.lineTo(38.0, 27.01);
		 gp.curveTo(38.0, 28.66, 36.66, 30.01, 35.0, 30.01);
		 gp.lineTo(29.0, 30.01);
		 gp.lineTo(29.0, 36.010002);
		 gp.lineTo(32.0, 36.010002);
		 gp.curveTo(32.55, 36.010002, 33.0, 36.460003, 33.0, 37.010002);
		 gp.curveTo(33.0, 37.56, 32.55, 38.010002, 32.0, 38.010002);
		 gp.closePath();
		 // This subpath traces the inner edge of the right portion, x 29 to 36, which is 2 units
		 // in from its outer edge at x 38.
		 gp.moveTo(29.0, 28.0);
		 gp.lineTo(35.0, 28.0);
		 gp.curveTo(35.55, 28.0, 36.0, 27.55, 36.0, 27.0);
		 gp.lineTo(36.0, 12.99);
		 gp.curveTo(36.0, 12.44, 35.55, 11.99, 35.0, 11.99);
		 gp.lineTo(29.0, 11.99);
		 gp.lineTo(29.0, 27.99);
		 gp.closePath();		
		 
		g2.setPaint(active ? color : disabledIconColor);
		
		g2.fill(gp);

		gp = new GeneralPath();
		 // The left portion ends at x 23, which leaves a 4-unit gap before the bar's stem at x 27.
		 gp.moveTo(22.0, 30.0);
		 gp.lineTo(5.0, 30.0);
		 gp.curveTo(3.35, 30.0, 2.0, 28.66, 2.0, 27.0);
		 gp.lineTo(2.0, 12.99);
		 gp.curveTo(2.0, 11.34, 3.3400002, 9.99, 5.0, 9.99);
		 gp.lineTo(22.0, 9.99);
		 gp.curveTo(22.55, 9.99, 23.0, 10.44, 23.0, 10.99);
		 gp.curveTo(23.0, 11.54, 22.55, 11.99, 22.0, 11.99);
		 gp.lineTo(5.0, 11.99);
		 gp.curveTo(4.45, 11.99, 4.0, 12.44, 4.0, 12.99);
		 gp.lineTo(4.0, 27.0);
		 gp.curveTo(4.0, 27.55, 4.45, 28.0, 5.0, 28.0);
		 gp.lineTo(22.0, 28.0);
		 gp.curveTo(22.55, 28.0, 23.0, 28.45, 23.0, 29.0);
		 gp.curveTo(23.0, 29.55, 22.55, 30.0, 22.0, 30.0);
		 gp.closePath();		
		
		g2.setPaint(active ? baseIconColor : disabledIconColor);
		
		g2.fill(gp);
	
		g2.setTransform(transformStack.pop());
	}

}
