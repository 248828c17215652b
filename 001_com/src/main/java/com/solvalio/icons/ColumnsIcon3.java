/*
 * Paints a vertical bar on the right of a 40-unit grid with two horizontal blocks of different
 * lengths ending just before it. The bar is filled in color and the blocks in baseIconColor, or
 * both in disabledIconColor when disabled. The grid is scaled by 25.6 and the caller's transform
 * is restored afterwards.
 */
package com.solvalio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

/**
 * Columns icon
 */
public class ColumnsIcon3 extends BaseIcon{
	
	/**
	 * Class constructor
	 * @param iconSize specifies the icon's height/width.
	 */
	public ColumnsIcon3(int iconSize) {
		this.size = iconSize;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());

		g.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		
		GeneralPath p0 = new GeneralPath();
		// The bar is 2 units wide, from x 35 to 37, and spans y 2 to 38 with rounded ends of
		// radius 1.
		p0.moveTo(36.0, 38.0);
		p0.curveTo(35.45, 38.0, 35.0, 37.55, 35.0, 37.0);
		p0.lineTo(35.0, 3.0);
		p0.curveTo(35.0, 2.45, 35.45, 2.0, 36.0, 2.0);
		p0.curveTo(36.55, 2.0, 37.0, 2.45, 37.0, 3.0);
		p0.lineTo(37.0, 37.0);
		p0.curveTo(37.0, 37.550, 36.55, 38.0, 36.0, 38.0);
		p0.closePath();

		g.setPaint(enabled ? color : disabledIconColor);
		g.fill(p0);

		
		GeneralPath p1 = new GeneralPath();
		// Both blocks stop at x 31, leaving a 4-unit gap to the bar. The long block runs from x 4
		// over y 11 to 16, and the short block from x 15 over y 24 to 29.
		p1.moveTo(4.0, 15.0);
		p1.lineTo(4.0, 12.0);
		p1.curveTo(4.0, 11.45, 4.45, 11.0, 5.0, 11.0);
		p1.lineTo(30.0, 11.0);
		p1.curveTo(30.55, 11.0, 31.0, 11.45, 31.0, 12.0);
		p1.lineTo(31.0, 15.0);
		p1.curveTo(31.0, 15.55, 30.55, 16.0, 30.0, 16.0);
		p1.lineTo(5.0, 16.0);
		p1.curveTo(4.45, 16.0, 4.0, 15.55, 4.0, 15.0);
		p1.closePath();
		p1.moveTo(16.0, 29.0);
		p1.lineTo(30.0, 29.0);
		p1.curveTo(30.55, 29.0, 31.0, 28.55, 31.0, 28.0);
		p1.lineTo(31.0, 25.0);
		p1.curveTo(31.0, 24.45, 30.55, 24.0, 30.0, 24.0);
		p1.lineTo(16.0, 24.0);
		p1.curveTo(15.45, 24.0, 15.0, 24.45, 15.0, 25.0);
		p1.lineTo(15.0, 28.0);
		p1.curveTo(15.0, 28.550, 15.45, 29.0, 16.0, 29.0);
		p1.closePath();
		
		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(p1);
		
		g.setTransform(transforms.pop());
	}
}
