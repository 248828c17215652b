/*
 * Picks one of two fixed drawings from the flag given to the constructor. Each drawing saves the
 * caller's transform, scales its path coordinates, strokes the page outline and the arrow in the
 * outline color, and fills the glyph in the accent color. The large drawing then adds a padlock in
 * lock colors before the saved transform is put back. The only state shared between calls is the
 * inherited size and the private flag, and nothing here changes either after construction.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Draws a page outline with an incoming arrow and a glyph on it; the large
 * variant also draws a padlock in the lower right corner.
 */
public class DocumentIcon extends BaseIcon {
	/**
	 * Assigned only by the constructor, so an instance always paints the same variant; false
	 * selects the 49× drawing, true the 34× drawing with the padlock.
	 */
	private boolean large = false;

	/**
	 * Stores size in the inherited field that BaseIcon works with; this class does not read it
	 * itself.
	 */
	public DocumentIcon(int size, boolean large) {
		this.size = size;
		this.large = large;
	}

	/**
	 * Both branches leave the transform of g2d as they found it, but they do change its paint and
	 * stroke.
	 */
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean isEnabled) {
		if (large) {
			paintLarge(g2d);
		} else {
			paintSmall(g2d);
		}
	}

	/**
	 * The page outline is an open path. It starts at y 7.35 on the left edge, runs around the page
	 * and stops at y 16.5 on the same edge. That leaves a gap where the arrow, spanning y 10.125
	 * to 13.725, enters the page.
	 */
	private void paintSmall(Graphics2D g2d) {
		Shape s = null;

		// Used as a one-entry stack: the transform pushed here is popped at the end, so the
		// scaling below does not carry over to later painting on this g2d.
		LinkedList<AffineTransform> lastTransforms = new LinkedList<AffineTransform>();
		lastTransforms.push(g2d.getTransform());
		// Scales every coordinate by 49; for example, the page's right edge at 20.2254 lands at
		// about 991.
		g2d.transform(new AffineTransform(49f, 0, 0, 49f, 0, 0));

		s = new GeneralPath();
		((GeneralPath) s).moveTo(6.27539, 7.35106);
		((GeneralPath) s).lineTo(6.27539, 5.69993);
		((GeneralPath) s).curveTo(6.27539, 5.20493, 6.66773, 4.79993, 7.14727, 4.79993);
		((GeneralPath) s).lineTo(19.3535, 4.79993);
		((GeneralPath) s).curveTo(19.833, 4.79993, 20.2254, 5.20493, 20.2254, 5.69993);
		((GeneralPath) s).lineTo(20.2254, 18.2999);
		((GeneralPath) s).curveTo(20.2254, 18.7949, 19.833, 19.1999, 19.3535, 19.1999);
		((GeneralPath) s).lineTo(7.14727, 19.1999);
		((GeneralPath) s).curveTo(6.66773, 19.1999, 6.27523, 18.9618, 6.27539, 18.2999);
		((GeneralPath) s).lineTo(6.27539, 16.5);
		g2d.setPaint(getOutlineColor());
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10f));
		g2d.draw(s);

		// The arrow is drawn as three strokes, two head strokes and a shaft, and all of them touch
		// the tip at (7.859, 11.925). Round caps and joins then make them meet cleanly. The shaft
		// starts at x 3.5, left of the page edge.
		s = new GeneralPath();
		((GeneralPath) s).moveTo(6.11562, 10.125);
		((GeneralPath) s).lineTo(7.85938, 11.925);
		((GeneralPath) s).moveTo(7.85938, 11.925);
		((GeneralPath) s).lineTo(6.11562, 13.725);
		((GeneralPath) s).moveTo(7.85938, 11.925);
		((GeneralPath) s).lineTo(3.5, 11.925);
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4f));
		g2d.draw(s);

		// Two closed subpaths, a slanted bar and a second shape, are filled rather than stroked,
		// so the stroke set above does not affect them.
		s = new GeneralPath();
		((GeneralPath) s).moveTo(11.584, 8.2041);
		((GeneralPath) s).lineTo(9.93848, 16.959);
		((GeneralPath) s).lineTo(8.42969, 16.959);
		((GeneralPath) s).lineTo(10.0752, 8.2041);
		((GeneralPath) s).lineTo(11.584, 8.2041);
		((GeneralPath) s).closePath();
		((GeneralPath) s).moveTo(11.9062, 15.25);
		((GeneralPath) s).lineTo(14.0596, 11.71);
		((GeneralPath) s).lineTo(14.0596, 11.6807);
		((GeneralPath) s).lineTo(11.9111, 8.2041);
		((GeneralPath) s).lineTo(14.001, 8.2041);
		((GeneralPath) s).lineTo(15.2949, 10.5918);
		((GeneralPath) s).lineTo(15.3486, 10.5918);
		((GeneralPath) s).lineTo(16.6328, 8.2041);
		((GeneralPath) s).lineTo(18.6201, 8.2041);
		((GeneralPath) s).lineTo(16.3789, 11.7002);
		((GeneralPath) s).lineTo(16.3789, 11.7246);
		((GeneralPath) s).lineTo(18.6006, 15.25);
		((GeneralPath) s).lineTo(16.5889, 15.25);
		((GeneralPath) s).lineTo(15.2168, 12.9648);
		((GeneralPath) s).lineTo(15.1729, 12.9648);
		((GeneralPath) s).lineTo(13.8105, 15.25);
		((GeneralPath) s).lineTo(11.9062, 15.25);
		((GeneralPath) s).closePath();
		g2d.setPaint(getPdfAccentColor());
		g2d.fill(s);

		// Restores the transform saved at the start; without this the caller's later drawing would
		// stay scaled by 49.
		g2d.setTransform(lastTransforms.pop());
	}

	/**
	 * Same layout as the small variant on a larger coordinate grid, scaled by 34, plus a padlock
	 * in the lower right. Here the gap in the left page edge runs from y 9.80 to 22, and the arrow
	 * spans y 13.5 to 18.3.
	 */
	private void paintLarge(Graphics2D g2d) {
		Shape s = null;

		LinkedList<AffineTransform> lastTransforms = new LinkedList<AffineTransform>();
		lastTransforms.push(g2d.getTransform());
		// At this scale the 1.5-unit strokes below come out 51 units wide.
		g2d.transform(new AffineTransform(34f, 0, 0, 34f, 0, 0));

		s = new GeneralPath();
		((GeneralPath) s).moveTo(8.7002, 9.80142);
		((GeneralPath) s).lineTo(8.7002, 7.5999);
		((GeneralPath) s).curveTo(8.7002, 6.9399, 9.22332, 6.3999, 9.8627, 6.3999);
		((GeneralPath) s).lineTo(26.1377, 6.3999);
		((GeneralPath) s).curveTo(26.7771, 6.3999, 27.3002, 6.9399, 27.3002, 7.5999);
		((GeneralPath) s).lineTo(27.3002, 24.3999);
		((GeneralPath) s).curveTo(27.3002, 25.0599, 26.7771, 25.5999, 26.1377, 25.5999);
		((GeneralPath) s).lineTo(9.8627, 25.5999);
		((GeneralPath) s).curveTo(9.22332, 25.5999, 8.69998, 25.2824, 8.7002, 24.3999);
		((GeneralPath) s).lineTo(8.7002, 22);
		g2d.setPaint(getOutlineColor());
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10f));
		g2d.draw(s);

		s = new GeneralPath();
		((GeneralPath) s).moveTo(8.4875, 13.5);
		((GeneralPath) s).lineTo(10.8125, 15.9);
		((GeneralPath) s).moveTo(10.8125, 15.9);
		((GeneralPath) s).lineTo(8.4875, 18.3);
		((GeneralPath) s).moveTo(10.8125, 15.9);
		((GeneralPath) s).lineTo(5, 15.9);
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4f));
		g2d.draw(s);

		// This is the small variant's glyph moved by (4.875, 4.75). For example, the point
		// (11.584, 8.2041) becomes (16.459, 12.9541).
		s = new GeneralPath();
		((GeneralPath) s).moveTo(16.459, 12.9541);
		((GeneralPath) s).lineTo(14.8135, 21.709);
		((GeneralPath) s).lineTo(13.3047, 21.709);
		((GeneralPath) s).lineTo(14.9502, 12.9541);
		((GeneralPath) s).lineTo(16.459, 12.9541);
		((GeneralPath) s).closePath();
		((GeneralPath) s).moveTo(16.7812, 20);
		((GeneralPath) s).lineTo(18.9346, 16.46);
		((GeneralPath) s).lineTo(18.9346, 16.4307);
		((GeneralPath) s).lineTo(16.7861, 12.9541);
		((GeneralPath) s).lineTo(18.876, 12.9541);
		((GeneralPath) s).lineTo(20.1699, 15.3418);
		((GeneralPath) s).lineTo(20.2236, 15.3418);
		((GeneralPath) s).lineTo(21.5078, 12.9541);
		((GeneralPath) s).lineTo(23.4951, 12.9541);
		((GeneralPath) s).lineTo(21.2539, 16.4502);
		((GeneralPath) s).lineTo(21.2539, 16.4746);
		((GeneralPath) s).lineTo(23.4756, 20);
		((GeneralPath) s).lineTo(21.4639, 20);
		((GeneralPath) s).lineTo(20.0918, 17.7148);
		((GeneralPath) s).lineTo(20.0479, 17.7148);
		((GeneralPath) s).lineTo(18.6855, 20);
		((GeneralPath) s).lineTo(16.7812, 20);
		((GeneralPath) s).closePath();
		g2d.setPaint(getPdfAccentColor());
		g2d.fill(s);

		// The first subpath is the padlock's body and shackle: the body spans x 19.6 to 30.4 and
		// reaches down to y 31.1, and the shackle's top is at (25, 18.9). The second subpath, from
		// y 21.3 to 23.8, runs in the opposite direction. Under the default non-zero winding rule
		// it is therefore left unfilled and forms the opening under the shackle.
		s = new GeneralPath();
		((GeneralPath) s).moveTo(25, 18.9);
		((GeneralPath) s).curveTo(26.0607, 18.9001, 27.0781, 19.3218, 27.8281, 20.0719);
		((GeneralPath) s).curveTo(28.5781, 20.822, 29, 21.8393, 29, 22.9);
		((GeneralPath) s).lineTo(29, 23.8688);
		((GeneralPath) s).curveTo(29.3157, 23.9551, 29.6072, 24.1207, 29.8428, 24.3561);
		((GeneralPath) s).curveTo(30.199, 24.7124, 30.3994, 25.196, 30.3994, 25.6998);
		((GeneralPath) s).lineTo(30.3994, 29.1998);
		((GeneralPath) s).curveTo(30.3994, 29.7037, 30.1991, 30.1873, 29.8428, 30.5436);
		((GeneralPath) s).curveTo(29.4866, 30.8997, 29.0037, 31.1001, 28.5, 31.1002);
		((GeneralPath) s).lineTo(21.5, 31.1002);
		((GeneralPath) s).curveTo(20.9961, 31.1002, 20.5126, 30.8998, 20.1562, 30.5436);
		((GeneralPath) s).curveTo(19.7999, 30.1873, 19.5996, 29.7037, 19.5996, 29.1998);
		((GeneralPath) s).lineTo(19.5996, 25.6998);
		((GeneralPath) s).lineTo(19.6094, 25.5123);
		((GeneralPath) s).curveTo(19.6526, 25.0774, 19.8445, 24.6679, 20.1562, 24.3561);
		((GeneralPath) s).curveTo(20.392, 24.1204, 20.6839, 23.955, 21, 23.8688);
		((GeneralPath) s).lineTo(21, 22.9);
		((GeneralPath) s).curveTo(21, 21.8393, 21.4209, 20.822, 22.1709, 20.0719);
		((GeneralPath) s).curveTo(22.921, 19.3218, 23.9391, 18.9, 25, 18.9);
		((GeneralPath) s).closePath();
		((GeneralPath) s).moveTo(25, 21.3004);
		((GeneralPath) s).curveTo(24.5757, 21.3004, 24.1682, 21.4683, 23.8682, 21.7682);
		((GeneralPath) s).curveTo(23.5681, 22.0682, 23.3994, 22.4757, 23.3994, 22.9);
		((GeneralPath) s).lineTo(23.3994, 23.8004);
		((GeneralPath) s).lineTo(26.5996, 23.8004);
		((GeneralPath) s).lineTo(26.5996, 22.9);
		((GeneralPath) s).curveTo(26.5996, 22.4757, 26.4309, 22.0682, 26.1309, 21.7682);
		((GeneralPath) s).curveTo(25.8309, 21.4684, 25.4241, 21.3005, 25, 21.3004);
		((GeneralPath) s).closePath();
		// The paint set here remains current for the stroke drawn next, because nothing changes it
		// in between.
		g2d.setPaint(getLockFillColor());
		g2d.fill(s);

		s = new GeneralPath();
		((GeneralPath) s).moveTo(25, 18.9);
		((GeneralPath) s).curveTo(26.0607, 18.9001, 27.0781, 19.3218, 27.8281, 20.0719);
		((GeneralPath) s).curveTo(28.5781, 20.822, 29, 21.8393, 29, 22.9);
		((GeneralPath) s).lineTo(29, 23.8688);
		((GeneralPath) s).curveTo(29.3157, 23.9551, 29.6072, 24.1207, 29.8428, 24.3561);
		((GeneralPath) s).curveTo(30.199, 24.7124, 30.3994, 25.196, 30.3994, 25.6998);
		((GeneralPath) s).lineTo(30.3994, 29.1998);
		((GeneralPath) s).curveTo(30.3994, 29.7037, 30.1991, 30.1873, 29.8428, 30.5436);
		((GeneralPath) s).curveTo(29.4866, 30.8997, 29.0037, 31.1001, 28.5, 31.1002);
		((GeneralPath) s).lineTo(21.5, 31.1002);
		((GeneralPath) s).curveTo(20.9961, 31.1002, 20.5126, 30.8998, 20.1562, 30.5436);
		((GeneralPath) s).curveTo(19.7999, 30.1873, 19.5996, 29.7037, 19.5996, 29.1998);
		((GeneralPath) s).lineTo(19.5996, 25.6998);
		((GeneralPath) s).lineTo(19.6094, 25.5123);
		((GeneralPath) s).curveTo(19.6526, 25.0774, 19.8445, 24.6679, 20.1562, 24.3561);
		((GeneralPath) s).curveTo(20.392, 24.1204, 20.6839, 23.955, 21, 23.8688);
		((GeneralPath) s).lineTo(21, 22.9);
		((GeneralPath) s).curveTo(21, 21.8393, 21.4209, 20.822, 22.1709, 20.0719);
		((GeneralPath) s).curveTo(22.921, 19.3218, 23.9391, 18.9, 25, 18.9);
		((GeneralPath) s).closePath();
		((GeneralPath) s).moveTo(25, 21.3004);
		((GeneralPath) s).curveTo(24.5757, 21.3004, 24.1682, 21.4683, 23.8682, 21.7682);
		((GeneralPath) s).curveTo(23.5681, 22.0682, 23.3994, 22.4757, 23.3994, 22.9);
		((GeneralPath) s).lineTo(23.3994, 23.8004);
		((GeneralPath) s).lineTo(26.5996, 23.8004);
		((GeneralPath) s).lineTo(26.5996, 22.9);
		((GeneralPath) s).curveTo(26.5996, 22.4757, 26.4309, 22.0682, 26.1309, 21.7682);
		((GeneralPath) s).curveTo(25.8309, 21.4684, 25.4241, 21.3005, 25, 21.3004);
		((GeneralPath) s).closePath();
		// A 1-unit butt-capped stroke, 34 units wide after scaling, traced along the same padlock
		// outline in the lock fill color.
		g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4f));
		g2d.draw(s);

		s = new GeneralPath();
		((GeneralPath) s).moveTo(25, 18.9);
		((GeneralPath) s).curveTo(26.0607, 18.9001, 27.0781, 19.3218, 27.8281, 20.0719);
		((GeneralPath) s).curveTo(28.5781, 20.822, 29, 21.8393, 29, 22.9);
		((GeneralPath) s).lineTo(29, 23.8688);
		((GeneralPath) s).curveTo(29.3157, 23.9551, 29.6072, 24.1207, 29.8428, 24.3561);
		((GeneralPath) s).curveTo(30.199, 24.7124, 30.3994, 25.196, 30.3994, 25.6998);
		((GeneralPath) s).lineTo(30.3994, 29.1998);
		((GeneralPath) s).curveTo(30.3994, 29.7037, 30.1991, 30.1873, 29.8428, 30.5436);
		((GeneralPath) s).curveTo(29.4866, 30.8997, 29.0037, 31.1001, 28.5, 31.1002);
		((GeneralPath) s).lineTo(21.5, 31.1002);
		((GeneralPath) s).curveTo(20.9961, 31.1002, 20.5126, 30.8998, 20.1562, 30.5436);
		((GeneralPath) s).curveTo(19.7999, 30.1873, 19.5996, 29.7037, 19.5996, 29.1998);
		((GeneralPath) s).lineTo(19.5996, 25.6998);
		((GeneralPath) s).lineTo(19.6094, 25.5123);
		((GeneralPath) s).curveTo(19.6526, 25.0774, 19.8445, 24.6679, 20.1562, 24.3561);
		((GeneralPath) s).curveTo(20.392, 24.1204, 20.6839, 23.955, 21, 23.8688);
		((GeneralPath) s).lineTo(21, 22.9);
		((GeneralPath) s).curveTo(21, 21.8393, 21.4209, 20.822, 22.1709, 20.0719);
		((GeneralPath) s).curveTo(22.921, 19.3218, 23.9391, 18.9, 25, 18.9);
		((GeneralPath) s).closePath();
		((GeneralPath) s).moveTo(25, 21.3004);
		((GeneralPath) s).curveTo(24.5757, 21.3004, 24.1682, 21.4683, 23.8682, 21.7682);
		((GeneralPath) s).curveTo(23.5681, 22.0682, 23.3994, 22.4757, 23.3994, 22.9);
		((GeneralPath) s).lineTo(23.3994, 23.8004);
		((GeneralPath) s).lineTo(26.5996, 23.8004);
		((GeneralPath) s).lineTo(26.5996, 22.9);
		((GeneralPath) s).curveTo(26.5996, 22.4757, 26.4309, 22.0682, 26.1309, 21.7682);
		((GeneralPath) s).curveTo(25.8309, 21.4684, 25.4241, 21.3005, 25, 21.3004);
		((GeneralPath) s).closePath();
		// The stroke set earlier is still in effect, so this outline in the background color has
		// the same width and lies along the same edges as the previous one. Because it is drawn
		// later, it paints over that one.
		g2d.setPaint(getLockBackgroundColor());
		g2d.draw(s);

		// Still in the background color, this ellipse covers x 23.25 to 26.75 and y 21.5 to about
		// 23.83. It spans the shackle opening (x 23.4 to 26.6, y 21.3 to 23.8) plus a small margin
		// on each side.
		s = new Ellipse2D.Double(23.25, 21.500030517578125, 3.5, 2.3333399295806885);
		g2d.fill(s);

		// Puts back the transform saved at the start, as in the small variant.
		g2d.setTransform(lastTransforms.pop());
	}

}
