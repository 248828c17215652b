/*
 * Draws a right-pointing arrow and a rectangular frame whose right side is open between y 9 and
 * 31, where the arrow shaft passes. Path units are scaled up by 25.6. The two-argument constructor
 * sets color and hasColor, which lets the frame use that colour as well; otherwise the frame uses
 * baseIconColor. When disabled, both shapes use disabledIconColor.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class LogoutIcon extends BaseIcon {

	/**
	 * Set only by the two-argument constructor; it decides whether the frame follows color or
	 * baseIconColor.
	 */
	boolean hasColor = false;

	public LogoutIcon(int iSize) {
		this.size = iSize;
	}

	public LogoutIcon(int iSize, Color c) {
		this.size = iSize;
		this.color = c;
		hasColor = true;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> lststates = new LinkedList<AffineTransform>();

		lststates.push(g2d.getTransform());

		float fPixelsToUserspace = 25.6f;
		float xzoom = fPixelsToUserspace, yzoom = fPixelsToUserspace;
		// Path units scale by 25.6, so the arrow tip at x 38 lands at 972.8.
		g2d.transform(new AffineTransform(xzoom, 0, 0, yzoom, 0, 0));
		GeneralPath path;

		path = new GeneralPath();
		path.moveTo(30.41,28.71);
		path.lineTo(29.0,27.3);
		path.lineTo(35.13,21.17);
		path.lineTo(14.99,21.17);
		path.lineTo(14.99,19.17);
		path.lineTo(35.12,19.17);
		path.lineTo(29.0,13.05);
		path.lineTo(30.41,11.64);
		path.lineTo(37.32,18.55);
		path.curveTo(37.76,18.99,38.0,19.56,38.0,20.179998);
		path.curveTo(38.0,20.8,37.76,21.38,37.32,21.809998);
		path.lineTo(30.41,28.719997);
		path.closePath();
		// When enabled, the arrow always uses color. With the one-argument constructor, color
		// keeps whatever value it already holds.
		g2d.setPaint(bEnabled? color : disabledIconColor);
		g2d.fill(path);

		path = new GeneralPath();
		path.moveTo(5.0,38.0);
		path.lineTo(26.0,38.0);
		path.curveTo(27.65,38.0,29.0,36.65,29.0,35.0);
		path.lineTo(29.0,31.0);
		path.lineTo(27.0,31.0);
		path.lineTo(27.0,35.0);
		path.curveTo(27.0,35.55,26.55,36.0,26.0,36.0);
		path.lineTo(5.0,36.0);
		path.curveTo(4.45,36.0,4.0,35.55,4.0,35.0);
		path.lineTo(4.0,5.0);
		path.curveTo(4.0,4.45,4.45,4.0,5.0,4.0);
		path.lineTo(26.0,4.0);
		path.curveTo(26.55,4.0,27.0,4.45,27.0,5.0);
		path.lineTo(27.0,9.0);
		path.lineTo(29.0,9.0);
		path.lineTo(29.0,5.0);
		path.curveTo(29.0,3.35,27.65,2.0,26.0,2.0);
		path.lineTo(5.0,2.0);
		path.curveTo(3.35,2.0,2.0,3.35,2.0,5.0);
		path.lineTo(2.0,35.0);
		path.curveTo(2.0,36.65,3.35,38.0,5.0,38.0);
		path.closePath();
		// Example: new LogoutIcon(16, Color.RED) paints the arrow and the frame red when enabled.
		// new LogoutIcon(16) paints the frame in baseIconColor. When disabled, both use
		// disabledIconColor.
		g2d.setPaint(bEnabled ? (hasColor ? color : baseIconColor) : disabledIconColor);
		g2d.fill(path);

		// Restores the saved transform so the scaling ends with this call.
		g2d.setTransform(lststates.pop());
	}
}
