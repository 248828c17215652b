/*
 * Paints a tray glyph on a 25.6-scaled grid. It fills the inherited getFramePath() shape in
 * baseIconColor, then a rounded bar along the bottom in color, and both fills switch to
 * disabledIconColor when bEnabled is false.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;
import java.util.LinkedList;

public class TrayIcon extends BaseIcon {

	public TrayIcon(int iSize) {
		super();
		size = iSize;
	}

	public TrayIcon(int iSize, Color col) {
		super();
		size = iSize;
		color = col;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g2d.getTransform());
		AffineTransform glyphTransform = new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0);
		g2d.transform(glyphTransform);
		g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(getFramePath());

		g2d.setPaint(bEnabled ? color : disabledIconColor);
		// The bar spans x 2 to 38 and y 38 to 40. Its arc size of 2 equals its height, so both
		// ends are fully rounded.
		g2d.fill(new RoundRectangle2D.Double(2, 38, 36, 2, 2, 2));

		g2d.setTransform(transformStack.pop());
	}
	
}
