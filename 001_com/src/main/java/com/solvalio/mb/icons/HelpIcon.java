/*
 * Draws a ring with a question mark inside, on a grid scaled up by 25.6. Everything is filled in
 * one paint: color when scaleImage is true, otherwise disabledIconColor. The caller's transform is
 * pushed before scaling and restored at the end.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

public class HelpIcon extends BaseIcon {
	/**
	 * Defaults the paint to baseIconColor. Unlike the two-argument constructor, this one leaves
	 * initialized untouched.
	 */
	public HelpIcon (int imageDim) {
		size = imageDim;
		color = baseIconColor;
	}

	public HelpIcon (int imageDim, Color color) {
		size = imageDim;
		this.color = color;
		initialized = false;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean scaleImage) {
		LinkedList<AffineTransform> transformQ = new LinkedList<>();
		transformQ.push(g2d.getTransform());
		// The ring is centred at (20, 20), which the scale moves to (512, 512). Its outer radius
		// of 17 becomes 435.2 units.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		// First the ring: an outer circle with an inner circle cut out
		GeneralPath circle = new GeneralPath();

		circle.moveTo(20.0f, 37.0f);
		circle.curveTo(10.63f, 37.0f, 3.0f, 29.369999f, 3.0f, 20.0f);
		circle.curveTo(3.0f, 10.630001f, 10.63f, 3.0f, 20.0f, 3.0f);
		circle.curveTo(29.369999f, 3.0f, 37.0f, 10.63f, 37.0f, 20.0f);
		circle.curveTo(37.0f, 29.369999f, 29.369999f, 37.0f, 20.0f, 37.0f);
		circle.closePath();
		
		// The inner circle runs top, left, bottom, the opposite direction to the outer circle's
		// bottom, left, top. Under GeneralPath's default non-zero winding rule, the inside
		// therefore gets winding zero and stays empty. What remains is a ring two units thick
		// (radius 17 outside, 15 inside).
		circle.moveTo(20.0f, 5.0f);
		circle.curveTo(11.73f, 5.0f, 5.0f, 11.73f, 5.0f, 20.0f);
		circle.curveTo(5.0f, 28.27f, 11.73f, 35.0f, 20.0f, 35.0f);
		circle.curveTo(28.27f, 35.0f, 35.0f, 28.27f, 35.0f, 20.0f);
		circle.curveTo(35.0f, 11.73f, 28.27f, 5.0f, 20.0f, 5.0f);
		circle.closePath();
		
		g2d.setPaint(scaleImage ? color : disabledIconColor);
		g2d.fill(circle);		

		// Now the question mark
		GeneralPath questionMark = new GeneralPath();
		questionMark.moveTo(18.94f, 20.12f);
		questionMark.curveTo(21.42f, 20.12f, 23.03f, 19.240002f, 23.050001f, 17.16f);
		questionMark.curveTo(23.050001f, 15.41f, 21.970001f, 14.2f, 19.970001f, 14.18f);
		questionMark.curveTo(17.710001f, 14.1f, 16.86f, 15.96f, 16.890001f, 17.59f);
		questionMark.lineTo(14.630001f, 17.59f);
		questionMark.curveTo(14.510001f, 15.4800005f, 15.660001f, 12.22f, 19.95f, 12.17f);
		questionMark.curveTo(23.310001f, 12.12f, 25.460001f, 14.3f, 25.390001f, 17.130001f);
		questionMark.curveTo(25.37f, 19.490002f, 23.660002f, 21.34f, 21.18f, 21.670002f);
		questionMark.lineTo(21.15f, 23.730001f);
		questionMark.lineTo(18.97f, 23.730001f);
		questionMark.lineTo(18.949999f, 20.12f);
		questionMark.closePath();
		
		// There is no setPaint before this fill, so the question mark and its dot reuse the paint
		// chosen for the ring.
		g2d.fill(questionMark);
		// The dot of the question mark
		g2d.fill(new Rectangle2D.Double(18.95f, 25.66f, 2.21f, 2.17f));

		g2d.setTransform(transformQ.pop());
	}
}
