/*
 * Paints two horizontal bars at the top and bottom of a 40-unit grid with a double-headed vertical
 * arrow between them, or the same glyph turned a quarter turn when alignWidth is set. paintGlyph
 * scales the grid, optionally rotates it, fills the bars and then the arrow, and finally unwinds
 * the transforms it saved.
 */
package com.solvalio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

/**
 * Align height icon
 */
public class AlignIcon3 extends BaseIcon{
	
	/**
	 * Denotes whether to rotate the icon by 90 degrees
	 */
	private boolean alignWidth = false;
	
	/**
	 * Class constructor
	 * @param iconSize specifies the icon's height/width.
	 */
	public AlignIcon3(int iconSize, boolean alignWidth) {
		this.size = iconSize;
		this.alignWidth = alignWidth;
	}
	
	/**
	 * Return unique cache key
	 */
	@Override
	public String getCacheKey() {
		// The height is appended so each size of each orientation gets its own key, such as
		// AlignWidthSVG followed by the height.
		return (alignWidth ? "AlignWidthSVG" : "AlignHeightSVG") + getIconHeight();
	}
	
	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());

		// Scales the 40-unit grid the paths use by 25.6, so 40 grid units become 1024 user units.
		g.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		
		if (alignWidth){
			transforms.push(g.getTransform());
			
			// Maps (x, y) to (40 - y, x). For example, the bottom bar at y 36 becomes a vertical
			// bar at x 4, and the glyph stays inside the same 40-unit square.
			g.transform(new AffineTransform(0f, 1f, -1f, 0f, 40.0f, 0.0f)); //rotate the icon
		}
		
		GeneralPath p0 = new GeneralPath();
		p0.moveTo(36.0, 37.0);
		p0.lineTo(4.0, 37.0);
		p0.curveTo(3.45, 37.0, 3.0, 36.55, 3.0, 36.0);
		p0.curveTo(3.0, 35.45, 3.45, 35.0, 4.0, 35.0);
		p0.lineTo(36.0, 35.0);
		p0.curveTo(36.55, 35.0, 37.0, 35.45, 37.0, 36.0);
		p0.curveTo(37.0, 36.550, 36.55, 37.0, 36.0, 37.0);
		p0.closePath();
		p0.moveTo(37.0, 4.0);
		p0.curveTo(37.0, 3.45, 36.55, 3.0, 36.0, 3.0);
		p0.lineTo(4.0, 3.0);
		p0.curveTo(3.45, 3.0, 3.0, 3.450, 3.0, 4.0);
		p0.curveTo(3.0, 4.5500, 3.45, 5.0, 4.0, 5.0);
		p0.lineTo(36.0, 5.0);
		p0.curveTo(36.55, 5.0, 37.0, 4.55, 37.0, 4.0);
		p0.closePath();
		
		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(p0);
		
		GeneralPath p1 = new GeneralPath();
		p1.moveTo(20.0, 32.0);
		p1.curveTo(19.74, 32.0, 19.49, 31.9, 19.29, 31.71);
		p1.lineTo(15.29, 27.71);
		p1.lineTo(16.7, 26.3);
		p1.lineTo(18.99, 28.59);
		p1.lineTo(18.99, 11.41);
		p1.lineTo(16.7, 13.7);
		p1.lineTo(15.29, 12.29);
		p1.lineTo(19.29, 8.29);
		p1.curveTo(19.68, 7.9, 20.31, 7.9, 20.7, 8.29);
		p1.lineTo(24.7, 12.29);
		p1.lineTo(23.29, 13.7);
		p1.lineTo(21.0, 11.41);
		p1.lineTo(21.0, 28.58);
		p1.lineTo(23.29, 26.29);
		p1.lineTo(24.7, 27.7);
		p1.lineTo(20.7, 31.7);
		p1.curveTo(20.5, 31.9, 20.25, 31.99, 19.99, 31.99);
		p1.closePath();
		
		// The arrow uses color while the bars use baseIconColor; when disabled, both use
		// disabledIconColor.
		g.setPaint(enabled ? color : disabledIconColor);
		g.fill(p1);
		
		// The stack is LIFO. With alignWidth, the first pop gives back the scaled transform and
		// the second pop gives the caller's. Without it, this single pop already restores the
		// caller's transform.
		g.setTransform(transforms.pop());
		
		if (alignWidth){
			g.setTransform(transforms.pop());
		}
	}

}
