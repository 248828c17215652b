/*
 * Draws a scalable glyph made of a notched document-like outline with two inset boxes, plus a bent
 * strip offset above and to the right of it. paintGlyph saves the caller's transform and scales by
 * 25.6. It fills both paths in one paint chosen by the enabled flag, then restores the transform.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class FileIcon extends BaseIcon {
	public FileIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> undoStack = new LinkedList<AffineTransform>();
		undoStack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(1.6f * 16, 0, 0, 1.6f * 16, 0, 0));

		// The outer subpath is traced counter-clockwise on screen, and the three following
		// subpaths clockwise. Under the default non-zero winding rule they cancel to holes,
		// leaving 2-unit-wide walls. The top-right corner is cut diagonally from (24.6, 8.8) to
		// (31.2, 15.4).
		GeneralPath p1 = new GeneralPath();
		p1.moveTo(31.22, 15.4);
		p1.lineTo(25.3, 9.48);
		p1.lineTo(24.6, 8.78);
		p1.curveTo(24.1, 8.28, 23.420000000000002, 8.0, 22.7, 8.0);
		p1.lineTo(5.68, 8.0);
		p1.curveTo(4.2, 8.0, 3.0, 9.2, 3.0, 10.68);
		p1.lineTo(3.0, 34.32);
		p1.curveTo(3.0, 35.800000000000004, 4.2, 37.0, 5.68, 37.0);
		p1.lineTo(29.32, 37.0);
		p1.curveTo(30.8, 37.0, 32.0, 35.800000000000004, 32.0, 34.32);
		p1.lineTo(32.0, 17.3);
		p1.curveTo(32.0, 16.580000000000002, 31.72, 15.9, 31.22, 15.4);
		p1.closePath();
		// Inset box at x 10.9–24.1, y 10–16.44; it sits inside a notch of the fourth subpath, so
		// only a 2-unit rim around it stays filled.
		p1.moveTo(10.9, 10.0);
		p1.lineTo(22.7, 10.0);
		p1.curveTo(22.9, 10.0, 23.06, 10.08, 23.2, 10.2);
		p1.lineTo(23.9, 10.9);
		p1.curveTo(24.02, 11.04, 24.1, 11.2, 24.1, 11.38);
		p1.lineTo(24.1, 15.76);
		p1.curveTo(24.1, 16.12, 23.78, 16.44, 23.4, 16.44);
		p1.lineTo(11.6, 16.44);
		p1.curveTo(11.22, 16.44, 10.9, 16.12, 10.9, 15.76);
		p1.lineTo(10.9, 10.0);
		p1.closePath();
		// Lower inset box at x 10.9–24.1, y 24.34–35, open along its bottom edge at y 35.
		p1.moveTo(10.9, 35.0);
		p1.lineTo(10.9, 25.34);
		p1.curveTo(10.9, 24.8, 11.36, 24.34, 11.9, 24.34);
		p1.lineTo(23.1, 24.34);
		p1.curveTo(23.64, 24.34, 24.1, 24.8, 24.1, 25.34);
		p1.lineTo(24.1, 35.0);
		p1.lineTo(10.9, 35.0);
		p1.closePath();
		// Inner edge of the outer wall at x 5–30 and y 10–35, indented around both inset boxes so
		// their rims stay attached to the wall.
		p1.moveTo(30.0, 34.32);
		p1.curveTo(30.0, 34.7, 29.7, 35.0, 29.32, 35.0);
		p1.lineTo(26.1, 35.0);
		p1.lineTo(26.1, 25.34);
		p1.curveTo(26.1, 23.68, 24.74, 22.34, 23.1, 22.34);
		p1.lineTo(11.9, 22.34);
		p1.curveTo(10.26, 22.34, 8.9, 23.68, 8.9, 25.34);
		p1.lineTo(8.9, 35.0);
		p1.lineTo(5.68, 35.0);
		p1.curveTo(5.3, 35.0, 5.0, 34.7, 5.0, 34.32);
		p1.lineTo(5.0, 10.68);
		p1.curveTo(5.0, 10.3, 5.3, 10.0, 5.68, 10.0);
		p1.lineTo(8.9, 10.0);
		p1.lineTo(8.9, 15.76);
		p1.curveTo(8.9, 17.240000000000002, 10.12, 18.44, 11.6, 18.44);
		p1.lineTo(23.4, 18.44);
		p1.curveTo(24.88, 18.44, 26.1, 17.240000000000002, 26.1, 15.76);
		p1.lineTo(26.1, 13.1);
		p1.lineTo(29.8, 16.8);
		p1.curveTo(29.92, 16.94, 30.0, 17.1, 30.0, 17.3);
		p1.lineTo(30.0, 34.32);
		p1.closePath();

		g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(p1);

		// A 2-unit strip runs along y 3–5 from x 9, turns diagonally from (24.58, 5) to (35,
		// 15.42), and runs down x 35–37 to y 31.
		GeneralPath p2 = new GeneralPath();
		p2.moveTo(37.0, 15.0);
		p2.lineTo(37.0, 31.0);
		p2.lineTo(35.0, 31.0);
		p2.lineTo(35.0, 15.42);
		p2.lineTo(24.58, 5.0);
		p2.lineTo(9.0, 5.0);
		p2.lineTo(9.0, 3.0);
		p2.lineTo(25.0, 3.0);
		p2.curveTo(25.26, 3.0, 25.52, 3.1, 25.7, 3.3);
		p2.lineTo(36.7, 14.3);
		p2.curveTo(36.9, 14.48, 37.0, 14.74, 37.0, 15.0);
		p2.closePath();

		// No setPaint precedes this fill, so the strip reuses the paint chosen for p1.
		g2d.fill(p2);

		// Puts back the transform captured before scaling.
		g2d.setTransform(undoStack.pop());
	}
}
