/*
 * Paints a single diagonal bar from lower left to upper right in the glyph color, or
 * disabledIconColor when paintActive is false, and then restores the caller's transform.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SlashIcon extends BaseIcon 
{
	public SlashIcon(int iconSize) {
		size = iconSize;
	}
	
	public SlashIcon(int iconSize, Color fgColor) {
		size = iconSize;
		color = fgColor;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean paintActive) {
		LinkedList<AffineTransform> tStack = new LinkedList<AffineTransform>();
		tStack.push(g.getTransform());
		
		g.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));
		
		GeneralPath path = new GeneralPath();
		// The bar's ends are about 2 units wide, for example (32.57, 6.0) to (33.98, 7.41), after
		// the 25.6 scale.
		path.moveTo(32.570312, 6.0);
		path.lineTo(6.0, 32.59375);
		path.lineTo(7.419922, 34.001953);
		path.lineTo(33.98047, 7.4101562);
		path.closePath();
		g.setPaint(paintActive ? color : disabledIconColor);
		g.fill(path);
		
		g.setTransform(tStack.pop());
	}
}
