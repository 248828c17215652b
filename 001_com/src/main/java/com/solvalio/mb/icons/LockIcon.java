/*
 * Draws a picture glyph in one of two variants chosen at construction. Both variants draw an
 * outlined frame open on its left edge, a diagonal stroke and a small circle inside it, and an
 * arrow entering through the gap. The small variant scales by 47, and the large one scales by 34
 * with larger coordinates. Only the large variant adds a filled lock at the lower right. Each
 * variant saves the caller's transform, scales, draws and then restores that transform, so paint
 * and stroke are the only state left changed.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class LockIcon extends BaseIcon {
	
	/**
	 * When set, the larger variant is drawn, which adds a lock over the picture.
	 */
	private boolean large = false;
	
	/**
	 * Both the size and the variant are fixed per instance; the size goes to the field inherited
	 * from BaseIcon.
	 */
	public LockIcon(int aSize, boolean aLarge) {
		size = aSize;
		large = aLarge;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean hover) {
		// Each branch is self-contained and saves and restores the transform on its own.
		if (large) {
			drawLarge(g2d);
		} else {
			drawSmall(g2d);
		}
	}

	private void drawSmall(Graphics2D g2d) {
		
		LinkedList<AffineTransform> prevTransforms = new LinkedList<AffineTransform>();

		prevTransforms.push(g2d.getTransform());		
		// Stroke widths scale with the shapes, so the 1.5 outline becomes 70.5 units; corner
		// (21.3054, 5.25) maps to about (1001.4, 246.8).
		g2d.transform(new AffineTransform(47f, 0f, 0f, 47f, 0f, 0f));
		GeneralPath p = new GeneralPath();
		// The frame is left open on its left edge at x 6.5957 between y 7.5 and y 16.875; the
		// arrow at y 12.3 passes through that span.
		p.moveTo(6.5957, 7.5);
		p.lineTo(6.5957, 6.13617);
		p.curveTo(6.5957, 5.64633, 7.00941, 5.25, 7.51046, 5.25);
		p.lineTo(20.386, 5.25);
		p.curveTo(20.8917, 5.25, 21.3054, 5.65078, 21.3054, 6.14062);
		p.lineTo(21.3054, 18.6138);
		p.curveTo(21.3054, 19.1037, 20.8917, 19.5, 20.3906, 19.5);
		p.lineTo(7.51046, 19.5);
		p.curveTo(7.00482, 19.5, 6.5957, 19.0992, 6.5957, 18.6138);
		p.lineTo(6.5957, 16.875);
		p.moveTo(21.2778, 16.4585);
		p.lineTo(16.9293, 12.5487);
		p.curveTo(16.5523, 12.2102, 15.9593, 12.237, 15.6192, 12.611);
		p.lineTo(9.36756, 19.4733);
		// Four curves trace a circle around (10.51, 9.05); closePath closes only this last
		// subpath, and the earlier ones stay open.
		p.moveTo(10.5122, 7.49437);
		p.curveTo(9.62498, 7.49437, 8.90788, 8.18906, 8.90788, 9.04852);
		p.curveTo(8.90788, 9.90797, 9.62498, 10.6027, 10.5122, 10.6027);
		p.curveTo(11.3993, 10.6027, 12.1164, 9.90797, 12.1164, 9.04852);
		p.curveTo(12.1164, 8.18906, 11.3993, 7.49437, 10.5122, 7.49437);
		p.closePath();
		g2d.setPaint(this.getOutlineColor());
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f));
		g2d.draw(p);

		p = new GeneralPath();
		p.moveTo(6.2, 10.5);
		p.lineTo(8.0, 12.3);
		p.moveTo(8.0, 12.3);
		p.lineTo(6.2, 14.1);
		// The shaft runs from x 3.5, outside the frame, to the tip at x 8.0, past the left edge at
		// 6.5957.
		p.moveTo(8.0, 12.3);
		p.lineTo(3.5, 12.3);
		
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4.0f));
		g2d.draw(p);

		g2d.setTransform(prevTransforms.pop());
	}
	
	private void drawLarge(Graphics2D g2d) {
		
		LinkedList<AffineTransform> prevTransforms = new LinkedList<AffineTransform>();

		prevTransforms.push(g2d.getTransform());
		// The smaller scale is offset by larger coordinates, so the frame widths stay close: 19.61
		// x 34 gives about 667 units against 14.71 x 47, about 691.
		g2d.transform(new AffineTransform(34f, 0f, 0f, 34f, 0f, 0f));
		GeneralPath p = new GeneralPath();
		p.moveTo(9.12891, 10);
		p.lineTo(9.12891, 8.18156);
		p.curveTo(9.12891, 7.52844, 9.68052, 7, 10.3486, 7);
		p.lineTo(27.516, 7);
		p.curveTo(28.1902, 7, 28.7418, 7.53437, 28.7418, 8.1875);
		p.lineTo(28.7418, 24.8184);
		p.curveTo(28.7418, 25.4716, 28.1902, 26, 27.5221, 26);
		p.lineTo(10.3486, 26);
		p.curveTo(9.67439, 26, 9.12891, 25.4656, 9.12891, 24.8184);
		p.lineTo(9.12891, 22.5);
		p.moveTo(28.705, 21.9447);
		p.lineTo(22.907, 16.7316);
		p.curveTo(22.4044, 16.2803, 21.6137, 16.3159, 21.1602, 16.8147);
		p.lineTo(12.8247, 25.9644);
		p.moveTo(14.3508, 9.9925);
		p.curveTo(13.1679, 9.9925, 12.2118, 10.9188, 12.2118, 12.0647);
		p.curveTo(12.2118, 13.2106, 13.1679, 14.1369, 14.3508, 14.1369);
		p.curveTo(15.5338, 14.1369, 16.4899, 13.2106, 16.4899, 12.0647);
		p.curveTo(16.4899, 10.9188, 15.5338, 9.9925, 14.3508, 9.9925);
		p.closePath();
		g2d.setPaint(this.getOutlineColor());
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f));
		g2d.draw(p);

		p = new GeneralPath();
		p.moveTo(8.6, 14);
		p.lineTo(11, 16.4);
		p.moveTo(11, 16.4);
		p.lineTo(8.6, 18.8);
		p.moveTo(11, 16.4);
		p.lineTo(5, 16.4);
		
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4.0f));
		g2d.draw(p);
		
		// lock body and shackle, filled and then outlined
		p = new GeneralPath();
		
		// The outer contour runs right, down, left and up. The inner one, from (25, 21.3004), runs
		// left, down, right and up. Because the two run in opposite directions, the non-zero
		// winding rule leaves the inner shape as an unfilled opening.
		p.moveTo(25, 18.9);
		p.curveTo(26.0607, 18.9001, 27.0781, 19.3218, 27.8281, 20.0719);
		p.curveTo(28.5781, 20.822, 29, 21.8393, 29, 22.9);
		p.lineTo(29, 23.8688);
		p.curveTo(29.3157, 23.9551, 29.6072, 24.1207, 29.8428, 24.3561);
		p.curveTo(30.199, 24.7124, 30.3994, 25.196, 30.3994, 25.6998);
		p.lineTo(30.3994, 29.1998);
		p.curveTo(30.3994, 29.7037, 30.1991, 30.1873, 29.8428, 30.5436);
		p.curveTo(29.4866, 30.8997, 29.0037, 31.1001, 28.5, 31.1002);
		p.lineTo(21.5, 31.1002);
		p.curveTo(20.9961, 31.1002, 20.5126, 30.8998, 20.1562, 30.5436);
		p.curveTo(19.7999, 30.1873, 19.5996, 29.7037, 19.5996, 29.1998);
		p.lineTo(19.5996, 25.6998);
		p.lineTo(19.6094, 25.5123);
		p.curveTo(19.6526, 25.0774, 19.8445, 24.6679, 20.1562, 24.3561);
		p.curveTo(20.392, 24.1204, 20.6839, 23.955, 21, 23.8688);
		p.lineTo(21, 22.9);
		p.curveTo(21, 21.8393, 21.4209, 20.822, 22.1709, 20.0719);
		p.curveTo(22.921, 19.3218, 23.9391, 18.9, 25, 18.9);
		p.closePath();
		p.moveTo(25, 21.3004);
		p.curveTo(24.5757, 21.3004, 24.1682, 21.4683, 23.8682, 21.7682);
		p.curveTo(23.5681, 22.0682, 23.3994, 22.4757, 23.3994, 22.9);
		p.lineTo(23.3994, 23.8004);
		p.lineTo(26.5996, 23.8004);
		p.lineTo(26.5996, 22.9);
		p.curveTo(26.5996, 22.4757, 26.4309, 22.0682, 26.1309, 21.7682);
		p.curveTo(25.8309, 21.4684, 25.4241, 21.3005, 25, 21.3004);
		p.closePath();

		// The lock is filled and then stroked in the same color, with a 1.0 width (34 units after
		// scaling) and butt caps.
		g2d.setPaint(getLockFillColor());
		g2d.fill(p);

		g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4.0f));
		g2d.draw(p);

		// The coordinates repeat the path above, so this stroke lands exactly on the earlier
		// outline and repaints it in the background color. The 1.0 butt stroke is still in effect.
		p = new GeneralPath();
		
		p.moveTo(25, 18.9);
		p.curveTo(26.0607, 18.9001, 27.0781, 19.3218, 27.8281, 20.0719);
		p.curveTo(28.5781, 20.822, 29, 21.8393, 29, 22.9);
		p.lineTo(29, 23.8688);
		p.curveTo(29.3157, 23.9551, 29.6072, 24.1207, 29.8428, 24.3561);
		p.curveTo(30.199, 24.7124, 30.3994, 25.196, 30.3994, 25.6998);
		p.lineTo(30.3994, 29.1998);
		p.curveTo(30.3994, 29.7037, 30.1991, 30.1873, 29.8428, 30.5436);
		p.curveTo(29.4866, 30.8997, 29.0037, 31.1001, 28.5, 31.1002);
		p.lineTo(21.5, 31.1002);
		p.curveTo(20.9961, 31.1002, 20.5126, 30.8998, 20.1562, 30.5436);
		p.curveTo(19.7999, 30.1873, 19.5996, 29.7037, 19.5996, 29.1998);
		p.lineTo(19.5996, 25.6998);
		p.lineTo(19.6094, 25.5123);
		p.curveTo(19.6526, 25.0774, 19.8445, 24.6679, 20.1562, 24.3561);
		p.curveTo(20.392, 24.1204, 20.6839, 23.955, 21, 23.8688);
		p.lineTo(21, 22.9);
		p.curveTo(21, 21.8393, 21.4209, 20.822, 22.1709, 20.0719);
		p.curveTo(22.921, 19.3218, 23.9391, 18.9, 25, 18.9);
		p.closePath();
		p.moveTo(25, 21.3004);
		p.curveTo(24.5757, 21.3004, 24.1682, 21.4683, 23.8682, 21.7682);
		p.curveTo(23.5681, 22.0682, 23.3994, 22.4757, 23.3994, 22.9);
		p.lineTo(23.3994, 23.8004);
		p.lineTo(26.5996, 23.8004);
		p.lineTo(26.5996, 22.9);
		p.curveTo(26.5996, 22.4757, 26.4309, 22.0682, 26.1309, 21.7682);
		p.curveTo(25.8309, 21.4684, 25.4241, 21.3005, 25, 21.3004);
		p.closePath();
		g2d.setPaint(this.getLockBackgroundColor());
		g2d.draw(p);
		
		// The ellipse spans x 23.25 to 26.75 and y 21.5 to about 23.83. That lays it over the
		// shackle opening, which runs from x 23.3994 to 26.5996 and y 21.3004 to 23.8004, and
		// fills it in the background color.
		Ellipse2D ellipseStem = new Ellipse2D.Double(23.25f, 21.500030517578125f, 3.5f,2.3333399295806885f );
		g2d.fill(ellipseStem);

		
		// Restoring comes after the ellipse, so every lock part is drawn under the 34x scale.
		g2d.setTransform(prevTransforms.pop());
	}


	
}
