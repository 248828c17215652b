/*
 * Paints a shopping-cart glyph, a basket with a handle and two wheels, as one path on a 40-unit
 * grid scaled by 25.6. The whole glyph is filled in baseIconColor, or in disabledIconColor when
 * disabled. The caller's transform is saved before scaling and restored at the end.
 */
package com.solvalio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class CartIcon extends BaseIcon {

	/**
	 * Class constructor
	 * @param iconSize specifies the icon's height/width.
	 */
	public CartIcon(int iconSize) {
		this.size = iconSize;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());
		
		// Scales the 40-unit grid to 1024 user units (40 × 25.6).
		g.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		
		GeneralPath p0 = new GeneralPath();
		// Each wheel is a radius-3 circle traced clockwise on screen plus a radius-1 circle traced
		// the other way. Under GeneralPath's default non-zero winding rule the inner circle stays
		// unfilled, so each wheel, centred at (31, 34) and (15, 34), renders as a ring.
		p0.moveTo(31.0, 37.0);
		p0.curveTo(29.350, 37.0, 28.0, 35.65, 28.0, 34.0);
		p0.curveTo(28.0, 32.35, 29.35, 31.0, 31.0, 31.0);
		p0.curveTo(32.65, 31.0, 34.0, 32.35, 34.0, 34.0);
		p0.curveTo(34.0, 35.65, 32.65, 37.0, 31.0, 37.0);
		p0.closePath();
		p0.moveTo(31.0, 33.0);
		p0.curveTo(30.45, 33.0, 30.0, 33.45, 30.0, 34.0);
		p0.curveTo(30.0, 34.55, 30.45, 35.0, 31.0, 35.0);
		p0.curveTo(31.55, 35.0, 32.0, 34.55, 32.0, 34.0);
		p0.curveTo(32.0, 33.45, 31.55, 33.0, 31.0, 33.0);
		p0.closePath();
		p0.moveTo(15.0, 37.0);
		p0.curveTo(13.350, 37.0, 12.0, 35.65, 12.0, 34.0);
		p0.curveTo(12.0, 32.35, 13.35, 31.0, 15.0, 31.0);
		p0.curveTo(16.65, 31.0, 18.0, 32.35, 18.0, 34.0);
		p0.curveTo(18.0, 35.65, 16.65, 37.0, 15.0, 37.0);
		p0.closePath();
		p0.moveTo(15.0, 33.0);
		p0.curveTo(14.450, 33.0, 14.0, 33.45, 14.0, 34.0);
		p0.curveTo(14.0, 34.55, 14.45, 35.0, 15.0, 35.0);
		p0.curveTo(15.55, 35.0, 16.0, 34.55, 16.0, 34.0);
		p0.curveTo(16.0, 33.45, 15.55, 33.0, 15.0, 33.0);
		p0.closePath();
		// This is the basket outline, including the handle that runs out to x 2 between y 3 and 5.
		// It is traced clockwise on screen.
		p0.moveTo(31.64, 29.0);
		p0.lineTo(12.7, 29.0);
		p0.curveTo(11.219999, 29.0, 9.98, 27.94, 9.74, 26.48);
		p0.lineTo(9.49, 24.97);
		p0.lineTo(6.16, 5.86);
		p0.curveTo(6.08, 5.36, 5.66, 5.0, 5.17, 5.0);
		p0.lineTo(2.0, 5.0);
		p0.lineTo(2.0, 3.0);
		p0.lineTo(5.17, 3.0);
		p0.curveTo(6.65, 3.0, 7.9, 4.06, 8.13, 5.5299997);
		p0.lineTo(8.68, 8.69);
		p0.lineTo(33.989998, 8.69);
		p0.curveTo(34.87, 8.69, 35.699997, 9.07, 36.269997, 9.74);
		p0.curveTo(36.839996, 10.41, 37.089996, 11.29, 36.949997, 12.16);
		p0.lineTo(34.589996, 26.49);
		p0.curveTo(34.349995, 27.95, 33.109997, 29.0, 31.629997, 29.0);
		p0.closePath();
		// The basket opening is traced counterclockwise, opposite to the outline, so the non-zero
		// rule leaves it hollow and the basket reads as a 2-unit-thick frame.
		p0.moveTo(9.18, 10.69);
		p0.lineTo(11.72, 26.16);
		p0.curveTo(11.80, 26.65, 12.21, 27.0, 12.71, 27.0);
		p0.lineTo(31.650002, 27.0);
		p0.curveTo(32.140003, 27.0, 32.56, 26.65, 32.640003, 26.16);
		p0.lineTo(35.000004, 11.83);
		p0.curveTo(35.040005, 11.54, 34.960003, 11.26, 34.770004, 11.03);
		p0.curveTo(34.580006, 10.8, 34.310005, 10.679999, 34.010006, 10.679999);
		p0.lineTo(9.18, 10.679999);
		p0.closePath();
		
		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(p0);
		
		// Restores the caller's transform so later painting is not scaled by 25.6.
		g.setTransform(transforms.pop());
	}

}
