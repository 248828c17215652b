/*
 * Draws an X from two crossing diagonal bars, given in a 10240-unit space and shrunk by 0.1 onto
 * the 1024 canvas, filled with its own color or the disabled color.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Close icon. 
 */
public class CloseIcon2 extends BaseIcon {

	public CloseIcon2(int iconSize) {
		size = iconSize;
		// Black is the default, and getCacheKey tests for this exact constant.
		color = Color.BLACK;
	}

	public CloseIcon2(int iconSize, Color iconColor) {
		size = iconSize;
		color = iconColor;
	}

	@Override
	public String getCacheKey() {
		// Compared by reference, so only the Color.BLACK constant leaves the key unchanged; any
		// other color appends its ARGB int, e.g. -65536 for opaque red.
		return super.getCacheKey() + (color == Color.BLACK ? "" : color.getRGB());
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> xfstack = new LinkedList<>();
		xfstack.push(g2d.getTransform());

		AffineTransform transform = new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f);
		g2d.transform(transform);
	
		GeneralPath gpaPath = new GeneralPath(); 
		gpaPath.moveTo(2880, 6900);
		gpaPath.lineTo(6900, 2880);
		gpaPath.lineTo(7360, 3340);
		gpaPath.lineTo(3340, 7360);
		gpaPath.closePath();

		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(gpaPath);
		
		GeneralPath gpaPathTip = new GeneralPath(); 
		gpaPathTip.moveTo(2880, 3340);
		gpaPathTip.lineTo(3340, 2880);
		gpaPathTip.lineTo(7360, 6900);
		gpaPathTip.lineTo(6900, 7360);
		gpaPathTip.closePath();

		g2d.fill(gpaPathTip);
		// Restores the transform saved on entry so the caller's graphics is not left scaled.
		g2d.setTransform(xfstack.pop());
	}
}
