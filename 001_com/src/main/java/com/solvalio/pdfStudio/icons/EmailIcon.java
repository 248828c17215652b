/*
 * Paints the icon as two filled vector shapes: a rounded rectangular frame whose lower right
 * corner is left open, and an arrow pointer that sits in that gap. paintGlyph saves the current
 * Graphics2D transform and scales all path coordinates by 25.6. It fills the frame with color and
 * the pointer with baseIconColor, or both with disabledIconColor when disabled. It then restores
 * the saved transform.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

/**
 * Draws a rounded frame with a mouse pointer arrow
 */
public class EmailIcon extends BaseIcon {

	/**
	 * Create the icon of the specified size
	 * @param iSize the icon size
	 */
	public EmailIcon(int iSize) {
		this.size = iSize;
	}

	/**
	 * Paint the icon glyph
	 */
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> lastTransform = new LinkedList<AffineTransform>();
		// The transform is saved before scaling so that the pop at the end hands the caller back
		// an unscaled Graphics2D.
		lastTransform.push(g2d.getTransform());
		// The path coordinates run from about 2 to 38 and are multiplied by 25.6 on both axes. For
		// example, x = 38 becomes 972.8 units on top of any transform already set on g2d.
		AffineTransform centralTransform = new AffineTransform(25.6f, 0,  0, 25.6f, 0, 0);
		g2d.transform(centralTransform);
		// The frame is one closed outline. It runs along the outer edge, then back along an inner
		// edge 2 units inside it, so the fill is a 2-unit band. The bottom edge stops at x = 13
		// and the right edge stops at y = 20, which leaves the lower right corner open.
		GeneralPath top = new GeneralPath();
		top.moveTo(13.0, 24.0);
		top.lineTo(5.0,24.0);
		top.curveTo(3.35, 24.0, 2.0, 22.65, 2.0, 21.0);
		top.lineTo(2.0, 9.0);
		top.curveTo(2.0, 7.35, 3.35, 6.0, 5.0, 6.0);
		top.lineTo(35.0,6.0);
		top.curveTo(36.65, 6.0, 38.0, 7.35, 38.0, 9.0);
		top.lineTo(38.0, 20.0);
		top.lineTo(36.0,20.0);
		top.lineTo(36.0, 9.0);
		top.curveTo(36.0, 8.45, 35.55, 8.0, 35.0, 8.0);
		top.lineTo(5.0,8.0);
		top.curveTo(4.45, 8.0, 4.0, 8.45, 4.0, 9.0);
		top.lineTo(4.0, 21.0);
		top.curveTo(4.0, 21.55, 4.45, 22.0, 5.0, 22.0);
		top.lineTo(13.0,22.0);
		top.lineTo(13.0, 24.0);
		top.closePath();
		g2d.setPaint(bEnabled ? color : disabledIconColor);

		g2d.fill(top);

		// The first subpath traces the inside of the arrow and the second traces its outside, in
		// opposite directions. Under GeneralPath's default non-zero winding rule the inner area is
		// therefore cut out, and only the arrow's outline is filled.
		GeneralPath middle = new GeneralPath();
		middle.moveTo(17.17,18.17);
		middle.lineTo(33.6,24.46);
		middle.lineTo(27.849998,26.75);
		middle.curveTo(26.89,27.13, 26.119999,27.9, 25.739998,28.86);
		middle.lineTo(23.449997,34.61);
		middle.lineTo(17.159996,18.18);
		middle.lineTo(17.159996,18.18);
		middle.closePath();
		middle.moveTo(16.77,16.0);
		middle.curveTo(15.6, 16.0,14.660001,17.2,15.120001,18.41);
		middle.lineTo(21.800001,35.86);
		middle.curveTo(22.090002, 36.62, 22.77, 37.0,23.460001, 37.0);
		middle.curveTo(24.150002,37.0,24.810001, 36.63, 25.11,35.88);
		middle.lineTo(27.61,29.6);
		middle.curveTo(27.79,29.15,28.150002, 28.79, 28.6, 28.61);
		middle.lineTo(34.88,26.11);
		middle.curveTo(36.38, 25.51,36.370003, 23.380001, 34.86, 22.800001);
		middle.lineTo(17.41,16.12);
		middle.curveTo(17.19, 16.04, 16.98, 16.0, 16.77, 16.0);
		middle.lineTo(16.77,16.0);
		middle.closePath();

		g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(middle);
		g2d.setTransform(lastTransform.pop());
	}
}
