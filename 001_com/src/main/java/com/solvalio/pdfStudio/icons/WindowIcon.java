/*
 * Paints a window-style glyph on a 40-unit grid: a rounded frame with a title-bar divider, and
 * inside it a wide hollow bar above two rounded blocks. The frame uses the inherited baseIconColor
 * and the contents use the inherited color, and both switch to disabledIconColor when the icon is
 * disabled. The caller's transform is pushed before scaling by 25.6 and popped at the end.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class WindowIcon extends BaseIcon {
	
	public WindowIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean isEnabled) {
		LinkedList<AffineTransform> savedStates = new LinkedList<AffineTransform>();
		savedStates.push(g2d.getTransform());
		// Scales the 0–40 coordinates by 25.6, so the 36-unit-wide frame (x 2–38) spans 921.6 user
		// units.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		GeneralPath shape1 = new GeneralPath();
		shape1.moveTo(35.0, 3.0);
		shape1.lineTo(5.0, 3.0);
		shape1.curveTo(3.35, 3.0, 2.0, 4.35, 2.0, 6.0);
		shape1.lineTo(2.0, 34.0);
		shape1.curveTo(2.0, 35.65, 3.35, 37.0, 5.0, 37.0);
		shape1.lineTo(35.0, 37.0);
		shape1.curveTo(36.65, 37.0, 38.0, 35.65, 38.0, 34.0);
		shape1.lineTo(38.0, 6.0);
		shape1.curveTo(38.0, 4.35, 36.65, 3.0, 35.0, 3.0);
		shape1.closePath();
		// The two inner subpaths, covering y 5–10 and y 12–35, wind opposite to the outer edge, so
		// the non-zero rule cuts them out and leaves a 2-unit border plus a filled 2-unit bar
		// between y 10 and y 12.
		shape1.moveTo(36.0, 34.0);
		shape1.curveTo(36.0, 34.55, 35.55, 35.0, 35.0, 35.0);
		shape1.lineTo(5.0, 35.0);
		shape1.curveTo(4.45, 35.0, 4.0, 34.55, 4.0, 34.0);
		shape1.lineTo(4.0, 12.0);
		shape1.lineTo(36.0, 12.0);
		shape1.lineTo(36.0, 34.0);
		shape1.closePath();
		shape1.moveTo(36.0, 10.0);
		shape1.lineTo(4.0, 10.0);
		shape1.lineTo(4.0, 6.0);
		shape1.curveTo(4.0, 5.45, 4.45, 5.0, 5.0, 5.0);
		shape1.lineTo(35.0, 5.0);
		shape1.curveTo(35.55, 5.0, 36.0, 5.45, 36.0, 6.0);
		shape1.lineTo(36.0, 10.0);
		shape1.closePath();
		g2d.setPaint(isEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(shape1);
		
		GeneralPath shape2 = new GeneralPath();
		// Two rounded blocks, each 11 units wide, cover x 8–19 and x 21–32 at y 24–32.
		shape2.moveTo(11.0, 32.0);
		shape2.curveTo(9.35, 32.0, 8.0, 30.65, 8.0, 29.0);
		shape2.lineTo(8.0, 27.0);
		shape2.curveTo(8.0, 25.35, 9.35, 24.0, 11.0, 24.0);
		shape2.lineTo(16.0, 24.0);
		shape2.curveTo(17.65, 24.0, 19.0, 25.35, 19.0, 27.0);
		shape2.lineTo(19.0, 29.0);
		shape2.curveTo(19.0, 30.65, 17.65, 32.0, 16.0, 32.0);
		shape2.closePath();
		shape2.moveTo(24.0, 32.0);
		shape2.curveTo(22.35, 32.0, 21.0, 30.65, 21.0, 29.0);
		shape2.lineTo(21.0, 27.0);
		shape2.curveTo(21.0, 25.35, 22.35, 24.0, 24.0, 24.0);
		shape2.lineTo(29.0, 24.0);
		shape2.curveTo(30.65, 24.0, 32.0, 25.35, 32.0, 27.0);
		shape2.lineTo(32.0, 29.0);
		shape2.curveTo(32.0, 30.65, 30.65, 32.0, 29.0, 32.0);
		shape2.closePath();
		// The 24×8 rectangle at y 14–22 has an inner rectangle running the opposite way at x
		// 10–30, y 16–20, which the non-zero rule turns into a hole, leaving a hollow bar with
		// 2-unit edges.
		shape2.moveTo(8.0, 14.0);
		shape2.lineTo(32.0, 14.0);
		shape2.lineTo(32.0, 22.0);
		shape2.lineTo(8.0, 22.0);
		shape2.closePath();
		shape2.moveTo(10.0, 16.0);
		shape2.lineTo(10.0, 20.0);
		shape2.lineTo(30.0, 20.0);
		shape2.lineTo(30.0, 16.0);
		shape2.closePath();
		g2d.setPaint(isEnabled ? color : disabledIconColor);
		g2d.fill(shape2);
		// A single push is matched by a single pop, so the caller gets back exactly the transform
		// saved before scaling.
		g2d.setTransform(savedStates.pop());
	}
}
