/*
 * Paints a copy glyph: a front card drawn as an accent-coloured frame, plus the visible rims of
 * two more cards offset down and to the right in baseIconColor. paintGlyph saves the caller's
 * transform, scales by 25.6, fills the back rims and then the front frame, and restores the
 * transform. When disabled, both fills use disabledIconColor.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

@SuppressWarnings("serial")
public class CopyIcon extends BaseIcon {
	public CopyIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		GeneralPath path = new GeneralPath();

		// The first subpath traces the rims of both back cards. The middle card shows only past
		// the front card's right edge at x 31.12 and below its bottom at y 24.5, and the rearmost
		// card spans y 15.5 to 32.5. The second subpath runs the opposite way, so under non-zero
		// winding it hollows out the rearmost card.
		path.moveTo(36.0, 15.5);
		path.lineTo(35.12, 15.5);
		path.lineTo(35.12, 14.5);
		path.curveTo(35.12, 12.85, 33.77, 11.5, 32.12, 11.5);
		path.lineTo(31.119999, 11.5);
		path.lineTo(31.119999, 13.5);
		path.lineTo(32.12, 13.5);
		path.curveTo(32.67, 13.5, 33.12, 13.95, 33.12, 14.5);
		path.lineTo(33.12, 25.5);
		path.curveTo(33.12, 26.05, 32.67, 26.5, 32.12, 26.5);
		path.lineTo(8.0, 26.5);
		path.curveTo(7.45, 26.5, 7.0, 26.05, 7.0, 25.5);
		path.lineTo(7.0, 24.5);
		path.lineTo(5.0, 24.5);
		path.lineTo(5.0, 25.5);
		path.curveTo(5.0, 27.15, 6.35, 28.5, 8.0, 28.5);
		path.lineTo(8.88, 28.5);
		path.lineTo(8.88, 29.5);
		path.curveTo(8.88, 31.15, 10.2300005, 32.5, 11.88, 32.5);
		path.lineTo(36.0, 32.5);
		path.curveTo(37.65, 32.5, 39.0, 31.15, 39.0, 29.5);
		path.lineTo(39.0, 18.5);
		path.curveTo(39.0, 16.85, 37.65, 15.5, 36.0, 15.5);
		path.closePath();
		path.moveTo(37.0, 29.5);
		path.curveTo(37.0, 30.05, 36.55, 30.5, 36.0, 30.5);
		path.lineTo(11.88, 30.5);
		path.curveTo(11.33, 30.5, 10.88, 30.05, 10.88, 29.5);
		path.lineTo(10.88, 28.5);
		path.lineTo(32.12, 28.5);
		path.curveTo(33.77, 28.5, 35.12, 27.15, 35.12, 25.5);
		path.lineTo(35.12, 17.5);
		path.lineTo(36.0, 17.5);
		path.curveTo(36.55, 17.5, 37.0, 17.95, 37.0, 18.5);
		path.lineTo(37.0, 29.5);
		path.closePath();

		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);

		g2d.fill(path);

		path = new GeneralPath();
		// Front card: an outer rounded rectangle from x 1 to 31.12 and y 7.5 to 24.5, plus an
		// inner one inset by 2 that runs the opposite way. Under GeneralPath's default non-zero
		// winding rule this leaves a 2-unit frame rather than a solid card.
		path.moveTo(28.12, 7.5);
		path.lineTo(4.0, 7.5);
		path.curveTo(2.35, 7.5, 1.0, 8.85, 1.0, 10.5);
		path.lineTo(1.0, 21.5);
		path.curveTo(1.0, 23.15, 2.35, 24.5, 4.0, 24.5);
		path.lineTo(28.12, 24.5);
		path.curveTo(29.78, 24.5, 31.12, 23.15, 31.12, 21.5);
		path.lineTo(31.12, 10.5);
		path.curveTo(31.12, 8.85, 29.78, 7.5, 28.12, 7.5);
		path.closePath();
		path.moveTo(29.12, 21.5);
		path.curveTo(29.12, 22.05, 28.68, 22.5, 28.12, 22.5);
		path.lineTo(4.0, 22.5);
		path.curveTo(3.45, 22.5, 3.0, 22.05, 3.0, 21.5);
		path.lineTo(3.0, 10.5);
		path.curveTo(3.0, 9.95, 3.45, 9.5, 4.0, 9.5);
		path.lineTo(28.12, 9.5);
		path.curveTo(28.68, 9.5, 29.12, 9.95, 29.12, 10.5);
		path.lineTo(29.12, 21.5);
		path.closePath();

		g2d.setPaint(enabled ? color : disabledIconColor);

		g2d.fill(path);

		// Restores the transform saved at the start, so the 25.6 scale does not carry over to the
		// caller.
		g2d.setTransform(transforms.pop());
	}
}
