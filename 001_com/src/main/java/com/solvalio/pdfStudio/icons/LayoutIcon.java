/*
 * Paints a window frame split into a header strip, a narrow left column and a wide right pane.
 * Three small accent squares are stacked in the left column. The grid is 40 units, scaled by 25.6
 * to 1024. paintGlyph fills the frame in the base colour, then the squares in the accent colour,
 * and restores the caller's transform.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class LayoutIcon extends BaseIcon {

	public LayoutIcon(int ssize) {
		size = ssize;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();

		stack.push(g2d.getTransform());

		// first transformation
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));

		// The outer rounded rectangle covers x 2 to 38 and y 3 to 37. The three subpaths after it
		// run the opposite way and become holes under the non-zero rule: the header at y 5 to 10,
		// and the left column (x 4 to 13) and right pane (x 15 to 36), both at y 12 to 35. This
		// leaves 2-unit dividers at y 10 to 12 and x 13 to 15.
		GeneralPath p = new GeneralPath();
		p.moveTo(35.0, 37.0);
		p.lineTo(5.0, 37.0);
		p.curveTo(3.35, 37.0, 2.0, 35.65, 2.0, 34.0);
		p.lineTo(2.0, 6.0);
		p.curveTo(2.0, 4.35, 3.35, 3.0, 5.0, 3.0);
		p.lineTo(35.0, 3.0);
		p.curveTo(36.65, 3.0, 38.0, 4.35, 38.0, 6.0);
		p.lineTo(38.0, 34.0);
		p.curveTo(38.0, 35.65, 36.65, 37.0, 35.0, 37.0);
		p.closePath();
		p.moveTo(15.0, 35.0);
		p.lineTo(35.0, 35.0);
		p.curveTo(35.55f, 35.0f, 36.0f, 34.55f, 36.0f, 34.0f);
		p.lineTo(36.0, 12.0);
		p.lineTo(15.0, 12.0);
		p.lineTo(15.0, 35.0);
		p.closePath();
		p.moveTo(4.0, 12.0);
		p.lineTo(4.0, 34.0);
		p.curveTo(4.0f, 34.55f, 4.45f, 35.0f, 5.0f, 35.0f);
		p.lineTo(13.0, 35.0);
		p.lineTo(13.0, 12.0);
		p.lineTo(4.0, 12.0);
		p.closePath();
		p.moveTo(4.0, 10.0);
		p.lineTo(36.0, 10.0);
		p.lineTo(36.0, 6.0);
		p.curveTo(36.0f, 5.45f, 35.55f, 5.0f, 35.0f, 5.0f);
		p.lineTo(5.0, 5.0);
		p.curveTo(4.45f, 5.0f, 4.0f, 5.45f, 4.0f, 6.0f);
		p.lineTo(4.0, 10.0);
		p.closePath();
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(p);

		p = new GeneralPath();
		// Three 5 by 5 squares sit at x 6 to 11, in rows y 14 to 19, 21 to 26 and 28 to 33, 2
		// units apart. They do not overlap, so each fills whatever its tracing direction.
		p.moveTo(10.0, 19.0);
		p.lineTo(7.0, 19.0);
		p.curveTo(6.45f, 19.0f, 6.0f, 18.55f, 6.0f, 18.0f);
		p.lineTo(6.0, 15.0);
		p.curveTo(6.0f, 14.45f, 6.45f, 14.0f, 7.0f, 14.0f);
		p.lineTo(10.0, 14.0);
		p.curveTo(10.55f, 14.0f, 11.0f, 14.45f, 11.0f, 15.0f);
		p.lineTo(11.0, 18.0);
		p.curveTo(11.0f, 18.55f, 10.55f, 19.0f, 10.0f, 19.0f);
		p.closePath();
		p.moveTo(11.0, 25.0);
		p.lineTo(11.0, 22.0);
		p.curveTo(11.0f, 21.45f, 10.55f, 21.0f, 10.0f, 21.0f);
		p.lineTo(7.0, 21.0);
		p.curveTo(6.45f, 21.0f, 6.0f, 21.45f, 6.0f, 22.0f);
		p.lineTo(6.0, 25.0);
		p.curveTo(6.0f, 25.55f, 6.45f, 26.0f, 7.0f, 26.0f);
		p.lineTo(10.0, 26.0);
		p.curveTo(10.55f, 26.0f, 11.0f, 25.55f, 11.0f, 25.0f);
		p.closePath();
		p.moveTo(11.0, 32.0);
		p.lineTo(11.0, 29.0);
		p.curveTo(11.0f, 28.45f, 10.55f, 28.0f, 10.0f, 28.0f);
		p.lineTo(7.0, 28.0);
		p.curveTo(6.45f, 28.0f, 6.0f, 28.45f, 6.0f, 29.0f);
		p.lineTo(6.0, 32.0);
		p.curveTo(6.0f, 32.55f, 6.45f, 33.0f, 7.0f, 33.0f);
		p.lineTo(10.0, 33.0);
		p.curveTo(10.55f, 33.0f, 11.0f, 32.55f, 11.0f, 32.0);
		p.closePath();
		// When disabled, the squares take the same colour as the frame and merge visually with it.
		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(p);

		// Restores the caller's transform so the scale does not outlast this call.
		g2d.setTransform(stack.pop());
	}
}
