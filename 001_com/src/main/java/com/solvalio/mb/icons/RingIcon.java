/*
 * Fills one ring in a chosen color, or in the disabled color, at a fixed 25.6× scale, and restores
 * the caller's transform afterwards.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class RingIcon extends BaseIcon {
	public RingIcon(int size) {
		this.size = size;
	}

	public RingIcon(int size, Color color) {
		this.size = size;
		this.color = color;
	}

	/**
	 * Draws a ring.
	 */
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean isEnabled) {
		// Saves the transform so that the pop at the end undoes the scaling for later drawing on
		// g2d.
		LinkedList<AffineTransform> lastTransforms = new LinkedList<AffineTransform>();
		lastTransforms.push(g2d.getTransform());
		// Multiplies path coordinates by 25.6, so the outer radius of 16 becomes 409.6.
		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		GeneralPath gp = new GeneralPath();
		gp.moveTo(20.0f, 36.0f);
		gp.curveTo(11.18f, 36.0f, 4.0f, 28.82f, 4.0f, 20.0f);
		gp.curveTo(4.0f, 11.18f, 11.18f, 4.0f, 20.0f, 4.0f);
		gp.curveTo(28.82f, 4.0f, 36.0f, 11.18f, 36.0f, 20.0f);
		gp.curveTo(36.0f, 28.82f, 28.82f, 36.0f, 20.0f, 36.0f);
		gp.closePath();
		// The inner circle, radius 14, is traced opposite to the outer one, so the non-zero
		// winding rule leaves it empty and the fill is a band 2 units thick.
		gp.moveTo(20.0f, 6.0f);
		gp.curveTo(12.28f, 6.0f, 6.0f, 12.28f, 6.0f, 20.0f);
		gp.curveTo(6.0f, 27.72f, 12.28f, 34.0f, 20.0f, 34.0f);
		gp.curveTo(27.72f, 34.0f, 34.0f, 27.72f, 34.0f, 20.0f);
		gp.curveTo(34.0f, 12.28f, 27.72f, 6.0f, 20.0f, 6.0f);
		gp.closePath();
		g2d.setPaint(isEnabled ? color : disabledIconColor);
		g2d.fill(gp);

		g2d.setTransform(lastTransforms.pop());
	}
}
