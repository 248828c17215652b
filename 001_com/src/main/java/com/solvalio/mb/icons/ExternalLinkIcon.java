package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * An arrow leaving a corner bracket, drawn as a single closed outline in the 40 unit box.
 */
public class ExternalLinkIcon extends BaseIcon
{
	/**
	 * Initialize the icon with the default glyph color
	 */
	public ExternalLinkIcon(int iconSize) {
		size = iconSize;
	}
	
	/**
	 * Initialize the icon with an assigned glyph color
	 * @param fgColor desired color of glyph
	 */
	public ExternalLinkIcon(int iconSize, Color fgColor) {
		size = iconSize;
		color = fgColor;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.mb.icons.BaseIcon#paintGlyph(java.awt.Graphics2D, boolean)
	 */
	@Override
	protected void paintGlyph(Graphics2D g, boolean activeDocument) {
		LinkedList<AffineTransform> tStack = new LinkedList<AffineTransform>();
		tStack.push(g.getTransform());
		
		g.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));
		
		GeneralPath path = new GeneralPath();
		// The diagonal shaft runs from (6, 32.58) to (32, 9.43). It has the same 2 unit width as
		// SlashIcon's bar.
		path.moveTo(21.9, 6.0);
		path.lineTo(21.9, 8.0);
		path.lineTo(30.57, 8.0);
		path.lineTo(6.0, 32.58);
		path.lineTo(7.42, 34.0);
		path.lineTo(32.0, 9.43);
		path.lineTo(32.0, 18.1);
		path.lineTo(34.0, 18.1);
		path.lineTo(34.0, 8.0);
		// Rounds the bracket's upper right corner, between (34, 8) and (32, 6).
		path.curveTo(34.0, 7.030548, 32.939922, 6.0, 32.0, 6.0);
		path.closePath();
		g.setPaint(activeDocument ? color : disabledIconColor);
		g.fill(path);
		// Restores the caller's transform, undoing the 25.6 scale.
		g.setTransform(tStack.pop());
	}
}
