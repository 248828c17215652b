/*
 * Paints a badge icon in one of two fixed layouts chosen at construction. Both show an open
 * rounded frame with an arrow entering through a gap in its left side and a filled crossed-stroke
 * glyph inside. The small layout also adds a padlock shape at the lower right. paintGlyph hands
 * off to paintLarge or paintSmall. Each saves the incoming Graphics2D transform on a local stack,
 * scales its fixed coordinates, draws its shapes in order and then restores the transform.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.util.LinkedList;

public class BadgeIcon extends BaseIcon {
	/**
	 * Selects the layout. Only the constructor assigns it, so one instance always paints the same
	 * variant.
	 */
	private boolean	bSmall = false;
	
	/**
	 * iSize goes into the inherited size field, and bSmall picks paintSmall over paintLarge for
	 * every later paint.
	 */
	public BadgeIcon(int iSize, boolean bSmall) {
		this.size = iSize;
		this.bSmall = bSmall;
	}
	
	/**
	 * bEnabled is not consulted here, so both variants use the same colors whether or not the icon
	 * is enabled.
	 */
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		if (bSmall) {
			paintSmall(g2d);
		} else {
			paintLarge(g2d);
		}
	}
	
	/**
	 * Large layout: its path coordinates lie roughly between 3.5 and 20.3 and are scaled by 49
	 * into the incoming coordinate space.
	 */
	private void paintLarge(Graphics2D g2d) {
		Path2D.Double dbl = null;
		
		LinkedList<AffineTransform> llList = new LinkedList<AffineTransform>();
		
		// The transform in force on entry is saved here and popped at the end, so whatever is
		// painted afterwards is not left scaled by 49.
		llList.push(g2d.getTransform());
		
		// Uniform scale by 49 with no offset. The path start (6.27539, 7.35106) lands at about
		// (307.5, 360.2), and the 1.5-wide strokes below become 73.5 units wide, because
		// BasicStroke widths are in user space.
		g2d.transform(new AffineTransform(49.0f, 0.0f, 0.0f, 49.0f, 0.0f, 0.0f));
		
		// Path
		GeneralPath generalPath = new GeneralPath();
		// The outline is left open. It starts at y 7.35 on the left edge, runs round the top,
		// right side and bottom, and stops at y 16.5, leaving a gap on the left for the arrow.
		generalPath.moveTo(6.27539, 7.35106);
		generalPath.lineTo(6.27539, 5.69993);
		generalPath.curveTo(6.27539, 5.20493, 6.66773, 4.79993, 7.14727, 4.79993);
		generalPath.lineTo(19.3535, 4.79993);
		generalPath.curveTo(19.833, 4.79993, 20.2254, 5.20493, 20.2254, 5.69993);
		generalPath.lineTo(20.2254, 18.2999);
		generalPath.curveTo(20.2254, 18.7949, 19.833, 19.1999, 19.3535, 19.1999);
		generalPath.lineTo(7.14727, 19.1999);
		generalPath.curveTo(6.66773, 19.1999, 6.27523, 18.9618, 6.27539, 18.2999);
		generalPath.lineTo(6.27539, 16.5);
		
		g2d.setPaint(getOutlineColor());
		// Round caps finish the two loose ends of the open outline at the gap.
		g2d.setStroke(new BasicStroke(1.50f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.00f));
		g2d.draw(generalPath);
		
		// Path
		GeneralPath generalPath1 = new GeneralPath();
		// The arrow sits at y 11.925, inside the 7.35 to 16.5 gap. The second arm and the shaft
		// restart at the tip (7.85938, 11.925) with moveTo, so the three strokes are separate
		// subpaths that meet through their round caps rather than through a join.
		generalPath1.moveTo(6.11562, 10.125);
		generalPath1.lineTo(7.85938, 11.925);
		generalPath1.moveTo(7.85938, 11.925);
		generalPath1.lineTo(6.11562, 13.725);
		generalPath1.moveTo(7.85938, 11.925);
		generalPath1.lineTo(3.5, 11.925);
		
		// Same width as the outline but with round joins. The miter limit has no effect under
		// JOIN_ROUND.
		g2d.setStroke(new BasicStroke(1.50f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4.00f));
		g2d.draw(generalPath1);
		
		// Path
		
		generalPath = new GeneralPath();
		// A closed polygon of 16 line segments spanning x 10.27 to 16.98 and y 8.20 to 15.25. It
		// is filled rather than stroked, so the stroke settings above do not shape it.
		generalPath.moveTo(10.2705, 15.25);
		generalPath.lineTo(12.4238, 11.71);
		generalPath.lineTo(12.4238, 11.6807);
		generalPath.lineTo(10.2754, 8.2041);
		generalPath.lineTo(12.3652, 8.2041);
		generalPath.lineTo(13.6592, 10.5918);
		generalPath.lineTo(13.7129, 10.5918);
		generalPath.lineTo(14.9971, 8.2041);
		generalPath.lineTo(16.9844, 8.2041);
		generalPath.lineTo(14.7432, 11.7002);
		generalPath.lineTo(14.7432, 11.7246);
		generalPath.lineTo(16.9648, 15.25);
		generalPath.lineTo(14.9531, 15.25);
		generalPath.lineTo(13.5811, 12.9648);
		generalPath.lineTo(13.5371, 12.9648);
		generalPath.lineTo(12.1748, 15.25);
		generalPath.lineTo(10.2705, 15.25);
		generalPath.closePath();
		
		// The glyph is filled with the accent color from the base class, not the outline color.
		g2d.setPaint(getExcelAccentColor());
		g2d.fill(generalPath);
		
		// Restores only the transform saved at entry.
		g2d.setTransform(llList.pop());
	}
	
	/**
	 * Small layout: the same outline, arrow and glyph at scale 34 on a larger coordinate grid. A
	 * padlock is added at the lower right, overlapping the frame's bottom-right corner at (27.3,
	 * 25.6).
	 */
	private void paintSmall(Graphics2D g2d) {
		Path2D.Double dbl = null;
		
		LinkedList<AffineTransform> llList = new LinkedList<AffineTransform>();
		
		llList.push(g2d.getTransform());
		// Scale 34 here against 49 in paintLarge. The outline here is 18.6 units wide, so it spans
		// about 632 units, against 13.95 times 49, about 684, in the large layout.
		g2d.transform(new AffineTransform(34.0f, 0.0f, 0.0f, 34.0f, 0.0f, 0.0f));
		
		GeneralPath generalPath1 = new GeneralPath();
		// The outline is again open, from y 9.80 on the left edge round to y 22.0, leaving the
		// arrow gap.
		generalPath1.moveTo(8.7002, 9.80142);
		generalPath1.lineTo(8.7002, 7.5999);
		generalPath1.curveTo(8.7002, 6.9399, 9.22332, 6.3999, 9.8627, 6.3999);
		generalPath1.lineTo(26.1377, 6.3999);
		generalPath1.curveTo(26.7771, 6.3999, 27.3002, 6.9399, 27.3002, 7.5999);
		generalPath1.lineTo(27.3002, 24.3999);
		generalPath1.curveTo(27.3002, 25.0599, 26.7771, 25.5999, 26.1377, 25.5999);
		generalPath1.lineTo(9.8627, 25.5999);
		generalPath1.curveTo(9.22332, 25.5999, 8.69998, 25.2824, 8.7002, 24.3999);
		generalPath1.lineTo(8.7002, 22.0);
		
		g2d.setPaint(getOutlineColor());
		g2d.setStroke(new BasicStroke(1.50f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.00f));
		g2d.draw(generalPath1);
		
		// generalPath2 - Path
		GeneralPath generalPath2 = new GeneralPath();
		// The arrow tip is at (10.8125, 15.9), inside the 9.80 to 22.0 gap, and the shaft runs
		// back to x 5.0.
		generalPath2.moveTo(8.4875, 13.5);
		generalPath2.lineTo(10.8125, 15.9);
		generalPath2.moveTo(10.8125, 15.9);
		generalPath2.lineTo(8.4875, 18.3);
		generalPath2.moveTo(10.8125, 15.9);
		generalPath2.lineTo(5.0, 15.9);
		
		g2d.setStroke(new BasicStroke(1.50f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4.00f));
		g2d.draw(generalPath2);
		
		// badgePath - Path
		GeneralPath badgePath = new GeneralPath();
		// The same glyph polygon as in paintLarge shifted by (5.375, 4.75): 10.2705 + 5.375 =
		// 15.6455 and 15.25 + 4.75 = 20.0.
		badgePath.moveTo(15.6455, 20.0);
		badgePath.lineTo(17.7988, 16.46);
		badgePath.lineTo(17.7988, 16.4307);
		badgePath.lineTo(15.6504, 12.9541);
		badgePath.lineTo(17.7402, 12.9541);
		badgePath.lineTo(19.0342, 15.3418);
		badgePath.lineTo(19.0879, 15.3418);
		badgePath.lineTo(20.3721, 12.9541);
		badgePath.lineTo(22.3594, 12.9541);
		badgePath.lineTo(20.1182, 16.4502);
		badgePath.lineTo(20.1182, 16.4746);
		badgePath.lineTo(22.3398, 20.0);
		badgePath.lineTo(20.3281, 20.0);
		badgePath.lineTo(18.9561, 17.7148);
		badgePath.lineTo(18.9121, 17.7148);
		badgePath.lineTo(17.5498, 20.0);
		badgePath.lineTo(15.6455, 20.0);
		badgePath.closePath();
		
		g2d.setPaint(getExcelAccentColor());
		g2d.fill(badgePath);
		
		// lockPath - Path
		GeneralPath lockPath = new GeneralPath();
		// Padlock outline: a shackle arc of radius 4 about (25, 22.9) on a rounded body from x
		// 19.6 to 30.4 and y about 23.87 to 31.1. The second subpath from (25, 21.3004) runs
		// opposite to the first, so under GeneralPath's default non-zero winding rule it is cut
		// out as the opening under the shackle.
		lockPath.moveTo(25.0, 18.9);
		lockPath.curveTo(26.0607, 18.9001, 27.0781, 19.3218, 27.8281, 20.0719);
		lockPath.curveTo(28.5781, 20.822, 29.0, 21.8393, 29.0, 22.9);
		lockPath.lineTo(29.0, 23.8688);
		lockPath.curveTo(29.3157, 23.9551, 29.6072, 24.1207, 29.8428, 24.3561);
		lockPath.curveTo(30.199, 24.7124, 30.3994, 25.196, 30.3994, 25.6998);
		lockPath.lineTo(30.3994, 29.1998);
		lockPath.curveTo(30.3994, 29.7037, 30.1991, 30.1873, 29.8428, 30.5436);
		lockPath.curveTo(29.4866, 30.8997, 29.0037, 31.1001, 28.5, 31.1002);
		lockPath.lineTo(21.5, 31.1002);
		lockPath.curveTo(20.9961, 31.1002, 20.5126, 30.8998, 20.1562, 30.5436);
		lockPath.curveTo(19.7999, 30.1873, 19.5996, 29.7037, 19.5996, 29.1998);
		lockPath.lineTo(19.5996, 25.6998);
		lockPath.lineTo(19.6094, 25.5123);
		lockPath.curveTo(19.6526, 25.0774, 19.8445, 24.6679, 20.1562, 24.3561);
		lockPath.curveTo(20.392, 24.1204, 20.6839, 23.955, 21.0, 23.8688);
		lockPath.lineTo(21.0, 22.9);
		lockPath.curveTo(21.0, 21.8393, 21.4209, 20.822, 22.1709, 20.0719);
		lockPath.curveTo(22.921, 19.3218, 23.9391, 18.9, 25.0, 18.9);
		lockPath.closePath();
		lockPath.moveTo(25.0, 21.3004);
		lockPath.curveTo(24.5757, 21.3004, 24.1682, 21.4683, 23.8682, 21.7682);
		lockPath.curveTo(23.5681, 22.0682, 23.3994, 22.4757, 23.3994, 22.9);
		lockPath.lineTo(23.3994, 23.8004);
		lockPath.lineTo(26.5996, 23.8004);
		lockPath.lineTo(26.5996, 22.9);
		lockPath.curveTo(26.5996, 22.4757, 26.4309, 22.0682, 26.1309, 21.7682);
		lockPath.curveTo(25.8309, 21.4684, 25.4241, 21.3005, 25.0, 21.3004);
		lockPath.closePath();
		
		// The padlock is filled with a second accent color.
		g2d.setPaint(getHtmlAccentColor());
		g2d.fill(lockPath);
		
		// The identical padlock path is built again for stroking. This first stroke still uses the
		// accent paint set above.
		lockPath = new GeneralPath();
		lockPath.moveTo(25.0, 18.9);
		lockPath.curveTo(26.0607, 18.9001, 27.0781, 19.3218, 27.8281, 20.0719);
		lockPath.curveTo(28.5781, 20.822, 29.0, 21.8393, 29.0, 22.9);
		lockPath.lineTo(29.0, 23.8688);
		lockPath.curveTo(29.3157, 23.9551, 29.6072, 24.1207, 29.8428, 24.3561);
		lockPath.curveTo(30.199, 24.7124, 30.3994, 25.196, 30.3994, 25.6998);
		lockPath.lineTo(30.3994, 29.1998);
		lockPath.curveTo(30.3994, 29.7037, 30.1991, 30.1873, 29.8428, 30.5436);
		lockPath.curveTo(29.4866, 30.8997, 29.0037, 31.1001, 28.5, 31.1002);
		lockPath.lineTo(21.5, 31.1002);
		lockPath.curveTo(20.9961, 31.1002, 20.5126, 30.8998, 20.1562, 30.5436);
		lockPath.curveTo(19.7999, 30.1873, 19.5996, 29.7037, 19.5996, 29.1998);
		lockPath.lineTo(19.5996, 25.6998);
		lockPath.lineTo(19.6094, 25.5123);
		lockPath.curveTo(19.6526, 25.0774, 19.8445, 24.6679, 20.1562, 24.3561);
		lockPath.curveTo(20.392, 24.1204, 20.6839, 23.955, 21.0, 23.8688);
		lockPath.lineTo(21.0, 22.9);
		lockPath.curveTo(21.0, 21.8393, 21.4209, 20.822, 22.1709, 20.0719);
		lockPath.curveTo(22.921, 19.3218, 23.9391, 18.9, 25.0, 18.9);
		lockPath.closePath();
		lockPath.moveTo(25.0, 21.3004);
		lockPath.curveTo(24.5757, 21.3004, 24.1682, 21.4683, 23.8682, 21.7682);
		lockPath.curveTo(23.5681, 22.0682, 23.3994, 22.4757, 23.3994, 22.9);
		lockPath.lineTo(23.3994, 23.8004);
		lockPath.lineTo(26.5996, 23.8004);
		lockPath.lineTo(26.5996, 22.9);
		lockPath.curveTo(26.5996, 22.4757, 26.4309, 22.0682, 26.1309, 21.7682);
		lockPath.curveTo(25.8309, 21.4684, 25.4241, 21.3005, 25.0, 21.3004);
		lockPath.closePath();
		
		// A thin 1.0-wide stroke with butt caps; it stays in effect for the next draw as well.
		g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4.0f));
		g2d.draw(lockPath);
		
		// A third copy of the same path, stroked with the same 1.0 stroke but the lock background
		// paint, so it lands exactly over the previous accent-colored stroke.
		lockPath = new GeneralPath();
		lockPath.moveTo(25.0, 18.9);
		lockPath.curveTo(26.0607, 18.9001, 27.0781, 19.3218, 27.8281, 20.0719);
		lockPath.curveTo(28.5781, 20.822, 29.0, 21.8393, 29.0, 22.9);
		lockPath.lineTo(29.0, 23.8688);
		lockPath.curveTo(29.3157, 23.9551, 29.6072, 24.1207, 29.8428, 24.3561);
		lockPath.curveTo(30.199, 24.7124, 30.3994, 25.196, 30.3994, 25.6998);
		lockPath.lineTo(30.3994, 29.1998);
		lockPath.curveTo(30.3994, 29.7037, 30.1991, 30.1873, 29.8428, 30.5436);
		lockPath.curveTo(29.4866, 30.8997, 29.0037, 31.1001, 28.5, 31.1002);
		lockPath.lineTo(21.5, 31.1002);
		lockPath.curveTo(20.9961, 31.1002, 20.5126, 30.8998, 20.1562, 30.5436);
		lockPath.curveTo(19.7999, 30.1873, 19.5996, 29.7037, 19.5996, 29.1998);
		lockPath.lineTo(19.5996, 25.6998);
		lockPath.lineTo(19.6094, 25.5123);
		lockPath.curveTo(19.6526, 25.0774, 19.8445, 24.6679, 20.1562, 24.3561);
		lockPath.curveTo(20.392, 24.1204, 20.6839, 23.955, 21.0, 23.8688);
		lockPath.lineTo(21.0, 22.9);
		lockPath.curveTo(21.0, 21.8393, 21.4209, 20.822, 22.1709, 20.0719);
		lockPath.curveTo(22.921, 19.3218, 23.9391, 18.9, 25.0, 18.9);
		lockPath.closePath();
		lockPath.moveTo(25.0, 21.3004);
		lockPath.curveTo(24.5757, 21.3004, 24.1682, 21.4683, 23.8682, 21.7682);
		lockPath.curveTo(23.5681, 22.0682, 23.3994, 22.4757, 23.3994, 22.9);
		lockPath.lineTo(23.3994, 23.8004);
		lockPath.lineTo(26.5996, 23.8004);
		lockPath.lineTo(26.5996, 22.9);
		lockPath.curveTo(26.5996, 22.4757, 26.4309, 22.0682, 26.1309, 21.7682);
		lockPath.curveTo(25.8309, 21.4684, 25.4241, 21.3005, 25.0, 21.3004);
		lockPath.closePath();
		
		// The lock background paint also applies to the ellipse fill below.
		g2d.setPaint(getLockBackgroundColor());
		g2d.draw(lockPath);
		
		// lockEllipse - Ellipse
		Ellipse2D.Double lockEllipse = new Ellipse2D.Double(23.25, 21.500030517578125, 3.5, 2.3333399295806885);
		
		// The ellipse spans x 23.25 to 26.75 and y 21.5 to about 23.83. It is laid over the
		// opening cut out of the padlock fill, which spans x 23.40 to 26.60 and y 21.30 to 23.80.
		g2d.fill(lockEllipse);
		
		// Restores the transform saved at entry.
		g2d.setTransform(llList.pop());
	}
	
	
}
