/*
 * Fills one path with two contours, forming an outlined glyph with four rounded strips along its
 * top edge, in baseIconColor, or in disabledIconColor when disabled. The caller's transform is
 * saved and scaled by 25.6 for artwork that spans about 6 to 33 in x and 1 to 39 in y. It is
 * restored after the fill.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class HandIcon extends BaseIcon {

	public HandIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {

		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g.getTransform());

		// After the scale, x from 5.97 to 33.01 becomes about 152.8 to 845.1, and y from 1.0 to
		// 38.98 becomes 25.6 to 997.9.
		g.transform(new AffineTransform(25.6f, 0f, 0f, 25.6f, 0f, 0f));

		GeneralPath path;

		path = new GeneralPath();
		// Outer contour: it starts at the bottom centre, runs up the left side, over the four
		// rounded tops and down the right side, and closePath brings it back to (19.47, 38.98).
		path.moveTo(19.47f, 38.98f);
		path.curveTo(15.879999f, 38.98f, 12.5f, 37.579998f, 9.959999f, 35.05f);
		path.curveTo(7.409999f, 32.5f, 5.999999f, 29.119999f, 5.999999f, 25.509998f);
		path.lineTo(5.969999f, 18.199999f);
		path.curveTo(5.969999f, 16.429998f, 6.6899986f, 15.649999f, 7.2999988f, 15.3099985f);
		path.curveTo(8.179998f, 14.8099985f, 9.349998f, 14.929998f, 10.519999f, 15.619999f);
		path.lineTo(10.519999f, 15.619999f);
		path.curveTo(10.679998f, 15.719999f, 10.829999f, 15.819999f, 10.979999f, 15.929999f);
		path.lineTo(10.979999f, 8.5f);
		path.curveTo(10.979999f, 6.57f, 12.549998f, 5.0f, 14.479999f, 5.0f);
		path.curveTo(15.019999f, 5.0f, 15.529999f, 5.12f, 15.979999f, 5.34f);
		path.lineTo(15.979999f, 4.5f);
		path.curveTo(15.979999f, 2.5700002f, 17.55f, 1.0f, 19.48f, 1.0f);
		path.curveTo(21.41f, 1.0f, 22.89f, 2.48f, 22.98f, 4.34f);
		path.curveTo(23.439999f, 4.1200004f, 23.949999f, 4.0f, 24.48f, 4.0f);
		path.curveTo(26.41f, 4.0f, 27.98f, 5.57f, 27.98f, 7.5f);
		path.lineTo(27.98f, 9.34f);
		path.curveTo(28.43f, 9.12f, 28.939999f, 9.0f, 29.48f, 9.0f);
		path.curveTo(31.41f, 9.0f, 32.98f, 10.57f, 32.98f, 12.5f);
		path.lineTo(33.01f, 25.45f);
		path.curveTo(33.01f, 32.9f, 26.949999f, 38.97f, 19.509998f, 38.98f);
		path.lineTo(19.479998f, 38.98f);
		path.closePath();
		// The inner contour runs in the opposite direction to the outer one, so under
		// GeneralPath's default non-zero winding rule it cuts a hole and only a band is filled. On
		// the left, for example, the outer x of about 6.0 and the inner x of 8.0 give a 2-unit
		// band, which is 51.2 after scaling. The tops (y 1.0 against 3.0) and the right side (33.0
		// against 31.0) give the same width.
		path.moveTo(8.5f, 17.0f);
		path.curveTo(8.41f, 17.0f, 8.33f, 17.02f, 8.28f, 17.05f);
		path.curveTo(8.139999f, 17.13f, 7.97f, 17.48f, 7.97f, 18.199999f);
		path.lineTo(8.0f, 25.509998f);
		path.curveTo(8.0f, 28.579998f, 9.2f, 31.469997f, 11.37f, 33.629997f);
		path.curveTo(13.54f, 35.799995f, 16.45f, 37.019997f, 19.5f, 36.979996f);
		path.curveTo(25.84f, 36.969997f, 31.0f, 31.789995f, 31.0f, 25.449997f);
		path.lineTo(30.97f, 12.499997f);
		path.curveTo(30.97f, 11.669997f, 30.3f, 10.999997f, 29.47f, 10.999997f);
		path.curveTo(28.64f, 10.999997f, 27.97f, 11.669997f, 27.97f, 12.499997f);
		path.lineTo(27.97f, 18.999996f);
		path.curveTo(27.97f, 19.549995f, 27.519999f, 19.999996f, 26.97f, 19.999996f);
		path.curveTo(26.42f, 19.999996f, 25.97f, 19.549995f, 25.97f, 18.999996f);
		path.lineTo(25.97f, 7.5f);
		path.curveTo(25.97f, 6.67f, 25.3f, 6.0f, 24.47f, 6.0f);
		path.curveTo(23.64f, 6.0f, 22.97f, 6.67f, 22.97f, 7.5f);
		// Each strip's inner edge rises along one side and falls along the other, and short
		// U-turns at y 19 to 20 join them. This leaves a 2-unit filled gap between neighbouring
		// strips, e.g. between x 20.97 and 22.97.
		path.lineTo(22.97f, 19.0f);
		path.curveTo(22.97f, 19.55f, 22.519999f, 20.0f, 21.97f, 20.0f);
		path.curveTo(21.42f, 20.0f, 20.97f, 19.55f, 20.97f, 19.0f);
		path.lineTo(20.97f, 4.5f);
		path.curveTo(20.97f, 3.67f, 20.3f, 3.0f, 19.47f, 3.0f);
		path.curveTo(18.64f, 3.0f, 17.97f, 3.67f, 17.97f, 4.5f);
		path.lineTo(17.97f, 19.0f);
		path.curveTo(17.97f, 19.55f, 17.519999f, 20.0f, 16.97f, 20.0f);
		path.curveTo(16.42f, 20.0f, 15.969999f, 19.55f, 15.969999f, 19.0f);
		path.lineTo(15.969999f, 8.5f);
		path.curveTo(15.969999f, 7.67f, 15.299999f, 7.0f, 14.469999f, 7.0f);
		path.curveTo(13.639999f, 7.0f, 12.969999f, 7.67f, 12.969999f, 8.5f);
		path.lineTo(12.969999f, 23.0f);
		path.curveTo(12.969999f, 23.55f, 12.5199995f, 24.0f, 11.969999f, 24.0f);
		path.curveTo(11.419999f, 24.0f, 10.969999f, 23.55f, 10.969999f, 23.0f);
		path.lineTo(10.969999f, 19.96f);
		path.curveTo(10.969999f, 18.89f, 10.4f, 17.89f, 9.48f, 17.34f);
		path.curveTo(9.089999f, 17.11f, 8.74f, 17.01f, 8.5f, 17.01f);
		path.closePath();
		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(path);

		// Restores the caller's transform so the 25.6 scale does not carry over to later drawing.
		g.setTransform(stack.pop());

	}
}
