/*
 * Fills a ring in the base color, then a dot and a vertical bar inside it in a separate inner
 * color. When the icon is disabled, every part uses the disabled color instead. A 25.6× scale is
 * applied, and the caller's transform is restored at the end.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

/**
 * Draws a ring with a dot and a vertical bar inside it.
 */
public class UserIcon2 extends BaseIcon {
	/**
	 * Defaults to the ring's color when the one-argument constructor is used, so the dot and bar
	 * match the ring.
	 */
	private Color innerColor = baseIconColor;

	public UserIcon2(int size) {
		this.size = size;
	}

	public UserIcon2(int size, Color innerColor) {
		this.size = size;
		this.innerColor = innerColor;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean isEnabled) {
		LinkedList<AffineTransform> lastTransforms = new LinkedList<AffineTransform>();
		lastTransforms.push(g2d.getTransform());
		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		GeneralPath gp = new GeneralPath();
		// Outer radius 17 and inner radius 15, traced in opposite directions. The inner disc
		// therefore stays unfilled under the non-zero rule, leaving a band 2 units thick.
		gp.moveTo(20f, 37f);
		gp.curveTo(10.63, 37.0, 3.0, 29.369999, 3.0, 20.0);
		gp.curveTo(3.0, 10.630001, 10.63, 3.0, 20.0, 3.0);
		gp.curveTo(29.369999, 3.0, 37.0, 10.63, 37.0, 20.0);
		gp.curveTo(37.0, 29.369999, 29.369999, 37.0, 20.0, 37.0);
		gp.closePath();
		gp.moveTo(20f, 5f);
		gp.curveTo(11.73f, 5f, 5f, 11.73f, 5f, 20f);
		gp.curveTo(5f, 28.27f, 11.73f, 35f, 20f, 35f);
		gp.curveTo(28.27f, 35f, 35f, 28.27f, 35f, 20f);
		gp.curveTo(35f, 11.73f, 28.27f, 5f, 20f, 5f);
		gp.closePath();
		g2d.setPaint(isEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(gp);

		// Both the dot and the bar are centred on x 20. The dot spans y 11.75 to 14.75 and the bar
		// spans y 17.25 to 28.25, which leaves a gap of 2.5 between them.
		g2d.setPaint(isEnabled ? innerColor : disabledIconColor);
		Ellipse2D e = new Ellipse2D.Double(18.50f, 11.75f, 3f, 3f);
		g2d.fill(e);

		Rectangle2D r = new Rectangle2D.Double(19.0f, 17.25f, 2.0f, 11.0f);
		g2d.fill(r);

		g2d.setTransform(lastTransforms.pop());
	}
}
