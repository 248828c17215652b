/*
 * Paints a list-and-padlock glyph. It draws six rounded text bars and two solid bars in the
 * outline color, then a padlock over their lower right area. The constructor only stores the pixel
 * size in the inherited size field. All drawing happens in paintGlyph, which works in its own
 * coordinates, roughly 5.8 to 31.1 on each axis, and multiplies them by 34. Colors come from the
 * inherited getOutlineColor, getLockFillColor and getLockBackgroundColor, and the layers must keep
 * their order because each later shape covers parts of the earlier ones.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

public class ListLockIcon extends BaseIcon {

	/**
	 * szIn is stored as given, with no range check; paintGlyph never reads it and always applies
	 * the fixed factor of 34.
	 */
	public ListLockIcon(int szIn) {

		size = szIn;
	}

	/**
	 * Paints the layers onto g2d in a fixed order and puts back only the transform at the end; the
	 * stroke and paint set along the way stay on g2d after the call returns.
	 */
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean darkBg) {

		// Save a copy of the transform prior to modification
		AffineTransform origTransform = g2d.getTransform();
		
		// Scale the glyph coordinates by a fixed factor of 34
		g2d.scale(34.0,34.0);

		// Draw the text lines
		GeneralPath genpath = new GeneralPath();
		
		// Each text bar is a pill shape 1.2 tall. This first one has straight edges from x 6.4 to
		// 14.2 at y 5.2 and 6.4, joined at each end by two quarter-curves of radius 0.6, so it
		// spans x 5.8 to 14.8. The other five repeat the pattern at other rows and lengths.
		genpath.moveTo(14.2001, 6.4002);
		genpath.lineTo(6.40005, 6.4002);
		genpath.curveTo(6.07005, 6.4002, 5.80005, 6.1302, 5.80005, 5.8002);
		genpath.curveTo(5.80005, 5.4702, 6.07005, 5.2002, 6.40005, 5.2002);
		genpath.lineTo(14.2001, 5.2002);
		genpath.curveTo(14.5301, 5.2002, 14.8001, 5.4702, 14.8001, 5.8002);
		genpath.curveTo(14.8001, 6.1302, 14.5301, 6.4002, 14.2001, 6.4002);
		genpath.closePath();
		genpath.moveTo(12.4001, 10.8942);
		genpath.curveTo(12.4001, 10.5642, 12.1301, 10.2942, 11.8001, 10.2942);
		genpath.lineTo(6.40005, 10.2942);
		genpath.curveTo(6.07005, 10.2942, 5.80005, 10.5642, 5.80005, 10.8942);
		genpath.curveTo(5.80005, 11.2242, 6.07005, 11.4942, 6.40005, 11.4942);
		genpath.lineTo(11.8001, 11.4942);
		genpath.curveTo(12.1301, 11.4942, 12.4001, 11.2242, 12.4001, 10.8942);
		genpath.closePath();
		// This bar and the one at y 21.08 reach into the area x 19.6 to 30.4, y 18.9 to 31.1 that
		// the lock covers; the lock is painted later so it hides the overlapping parts.
		genpath.moveTo(26.2001, 26.1642);
		genpath.curveTo(26.2001, 25.8342, 25.9301, 25.5642, 25.6001, 25.5642);
		genpath.lineTo(6.40005, 25.5642);
		genpath.curveTo(6.07005, 25.5642, 5.80005, 25.8342, 5.80005, 26.1642);
		genpath.curveTo(5.80005, 26.4942, 6.07005, 26.7642, 6.40005, 26.7642);
		genpath.lineTo(25.6001, 26.7642);
		genpath.curveTo(25.9301, 26.7642, 26.2001, 26.4942, 26.2001, 26.1642);
		genpath.closePath();
		genpath.moveTo(14.8001, 16.0002);
		genpath.curveTo(14.8001, 15.6702, 14.5301, 15.4002, 14.2001, 15.4002);
		genpath.lineTo(6.40005, 15.4002);
		genpath.curveTo(6.07005, 15.4002, 5.80005, 15.6702, 5.80005, 16.0002);
		genpath.curveTo(5.80005, 16.3302, 6.07005, 16.6002, 6.40005, 16.6002);
		genpath.lineTo(14.2001, 16.6002);
		genpath.curveTo(14.5301, 16.6002, 14.8001, 16.3302, 14.8001, 16.0002);
		genpath.closePath();
		genpath.moveTo(26.2001, 15.9822);
		genpath.curveTo(26.2001, 15.6522, 25.9301, 15.3822, 25.6001, 15.3822);
		genpath.lineTo(16.6001, 15.3822);
		genpath.curveTo(16.2701, 15.3822, 16.0001, 15.6522, 16.0001, 15.9822);
		genpath.curveTo(16.0001, 16.3122, 16.2701, 16.5822, 16.6001, 16.5822);
		genpath.lineTo(25.6001, 16.5822);
		genpath.curveTo(25.9301, 16.5822, 26.2001, 16.3122, 26.2001, 15.9822);
		genpath.closePath();
		genpath.moveTo(26.2001, 21.0762);
		genpath.curveTo(26.2001, 20.7462, 25.9301, 20.4762, 25.6001, 20.4762);
		genpath.lineTo(20.2001, 20.4762);
		genpath.curveTo(19.8701, 20.4762, 19.6001, 20.7462, 19.6001, 21.0762);
		genpath.curveTo(19.6001, 21.4062, 19.8701, 21.6762, 20.2001, 21.6762);
		genpath.lineTo(25.6001, 21.6762);
		genpath.curveTo(25.9301, 21.6762, 26.2001, 21.4062, 26.2001, 21.0762);
		genpath.closePath();
		
		// All six bars go through one fill call because they are separate closed subpaths of one
		// GeneralPath; this paint also serves the two solid bars below, which set no color of
		// their own.
		g2d.setPaint(getOutlineColor());
		g2d.fill(genpath);

		// Draw the highlighted bars
		genpath = new GeneralPath();

		// Two plain rectangles, each 12.6 wide and 3.0 tall: x 13.6 to 26.2 at y 9.394 to 12.394,
		// and x 5.8 to 18.4 at y 19.576 to 22.576.
		genpath.moveTo(26.2001, 12.394);
		genpath.lineTo(13.6001, 12.394);
		genpath.lineTo(13.6001, 9.39404);
		genpath.lineTo(26.2001, 9.39404);
		genpath.lineTo(26.2001, 12.394);
		genpath.closePath();
		genpath.moveTo(18.4001, 19.576);
		genpath.lineTo(5.80005, 19.576);
		genpath.lineTo(5.80005, 22.576);
		genpath.lineTo(18.4001, 22.576);
		genpath.lineTo(18.4001, 19.576);
		genpath.closePath();
		
		g2d.fill(genpath);
	
		// Fill the lock
		genpath = new GeneralPath();
		
		// Outer lock outline: an arch of radius 4 around (25, 22.9) from (21, 22.9) over the top
		// at y 18.9 to (29, 22.9), down to about y 23.87, then a body with rounded corners from x
		// 19.6 to 30.4 reaching down to y 31.1002.
		genpath.moveTo(25.0005, 18.9);
		genpath.curveTo(26.0612, 18.9001, 27.0786, 19.3218, 27.8286, 20.0719);
		genpath.curveTo(28.5786, 20.822, 29.0005, 21.8393, 29.0005, 22.9);
		genpath.lineTo(29.0005, 23.8688);
		genpath.curveTo(29.3162, 23.9551, 29.6077, 24.1207, 29.8433, 24.3561);
		genpath.curveTo(30.1995, 24.7124, 30.3999, 25.196, 30.3999, 25.6998);
		genpath.lineTo(30.3999, 29.1998);
		genpath.curveTo(30.3999, 29.7037, 30.1996, 30.1873, 29.8433, 30.5436);
		genpath.curveTo(29.4871, 30.8997, 29.0042, 31.1001, 28.5005, 31.1002);
		genpath.lineTo(21.5005, 31.1002);
		genpath.curveTo(20.9966, 31.1002, 20.513, 30.8998, 20.1567, 30.5436);
		genpath.curveTo(19.8004, 30.1873, 19.6001, 29.7037, 19.6001, 29.1998);
		genpath.lineTo(19.6001, 25.6998);
		genpath.lineTo(19.6099, 25.5123);
		genpath.curveTo(19.653, 25.0774, 19.8449, 24.6679, 20.1567, 24.3561);
		genpath.curveTo(20.3925, 24.1204, 20.6844, 23.955, 21.0005, 23.8688);
		genpath.lineTo(21.0005, 22.9);
		genpath.curveTo(21.0005, 21.8393, 21.4214, 20.822, 22.1714, 20.0719);
		genpath.curveTo(22.9215, 19.3218, 23.9396, 18.9, 25.0005, 18.9);
		genpath.closePath();
		// The second subpath is the opening under the arch: an arc of radius 1.6 around (25,
		// 22.9), closed by a straight edge at y 23.8004. It runs the opposite way round from the
		// outer subpath, so under GeneralPath's default non-zero winding rule the opening stays
		// unfilled.
		genpath.moveTo(25.0005, 21.3004);
		genpath.curveTo(24.5762, 21.3004, 24.1687, 21.4683, 23.8687, 21.7682);
		genpath.curveTo(23.5686, 22.0682, 23.3999, 22.4757, 23.3999, 22.9);
		genpath.lineTo(23.3999, 23.8004);
		genpath.lineTo(26.6001, 23.8004);
		genpath.lineTo(26.6001, 22.9);
		genpath.curveTo(26.6001, 22.4757, 26.4314, 22.0682, 26.1313, 21.7682);
		genpath.curveTo(25.8314, 21.4684, 25.4246, 21.3005, 25.0005, 21.3004);
		genpath.closePath();
		
		// The body is filled after the bars so that it covers the parts of them that fall inside
		// it.
		g2d.setPaint(getLockFillColor());
		g2d.fill(genpath);
			
		// Stroke the lock outline with the current paint
		genpath = new GeneralPath();
		
		// Repeats the lock path point for point; the fill, this stroke and the background-color
		// stroke below must keep identical coordinates, or the rim would drift off the filled
		// shape.
		genpath.moveTo(25.0005, 18.9);
		genpath.curveTo(26.0612, 18.9001, 27.0786, 19.3218, 27.8286, 20.0719);
		genpath.curveTo(28.5786, 20.822, 29.0005, 21.8393, 29.0005, 22.9);
		genpath.lineTo(29.0005, 23.8688);
		genpath.curveTo(29.3162, 23.9551, 29.6077, 24.1207, 29.8433, 24.3561);
		genpath.curveTo(30.1995, 24.7124, 30.3999, 25.196, 30.3999, 25.6998);
		genpath.lineTo(30.3999, 29.1998);
		genpath.curveTo(30.3999, 29.7037, 30.1996, 30.1873, 29.8433, 30.5436);
		genpath.curveTo(29.4871, 30.8997, 29.0042, 31.1001, 28.5005, 31.1002);
		genpath.lineTo(21.5005, 31.1002);
		genpath.curveTo(20.9966, 31.1002, 20.513, 30.8998, 20.1567, 30.5436);
		genpath.curveTo(19.8004, 30.1873, 19.6001, 29.7037, 19.6001, 29.1998);
		genpath.lineTo(19.6001, 25.6998);
		genpath.lineTo(19.6099, 25.5123);
		genpath.curveTo(19.653, 25.0774, 19.8449, 24.6679, 20.1567, 24.3561);
		genpath.curveTo(20.3925, 24.1204, 20.6844, 23.955, 21.0005, 23.8688);
		genpath.lineTo(21.0005, 22.9);
		genpath.curveTo(21.0005, 21.8393, 21.4214, 20.822, 22.1714, 20.0719);
		genpath.curveTo(22.9215, 19.3218, 23.9396, 18.9, 25.0005, 18.9);
		genpath.closePath();
		genpath.moveTo(25.0005, 21.3004);
		genpath.curveTo(24.5762, 21.3004, 24.1687, 21.4683, 23.8687, 21.7682);
		genpath.curveTo(23.5686, 22.0682, 23.3999, 22.4757, 23.3999, 22.9);
		genpath.lineTo(23.3999, 23.8004);
		genpath.lineTo(26.6001, 23.8004);
		genpath.lineTo(26.6001, 22.9);
		genpath.curveTo(26.6001, 22.4757, 26.4314, 22.0682, 26.1313, 21.7682);
		genpath.curveTo(25.8314, 21.4684, 25.4246, 21.3005, 25.0005, 21.3004);
		genpath.closePath();
		
		// Width 1.0 is in glyph units and is scaled by 34 along with the coordinates; the line is
		// centered on the path, so half falls outside the body and half inside. The paint is still
		// the lock fill color at this point.
		g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4.0f));
		g2d.draw(genpath);

		// Stroke the lock outline again in the background color
		genpath = new GeneralPath();
		
		genpath.moveTo(25.0005, 18.9);
		genpath.curveTo(26.0612, 18.9001, 27.0786, 19.3218, 27.8286, 20.0719);
		genpath.curveTo(28.5786, 20.822, 29.0005, 21.8393, 29.0005, 22.9);
		genpath.lineTo(29.0005, 23.8688);
		genpath.curveTo(29.3162, 23.9551, 29.6077, 24.1207, 29.8433, 24.3561);
		genpath.curveTo(30.1995, 24.7124, 30.3999, 25.196, 30.3999, 25.6998);
		genpath.lineTo(30.3999, 29.1998);
		genpath.curveTo(30.3999, 29.7037, 30.1996, 30.1873, 29.8433, 30.5436);
		genpath.curveTo(29.4871, 30.8997, 29.0042, 31.1001, 28.5005, 31.1002);
		genpath.lineTo(21.5005, 31.1002);
		genpath.curveTo(20.9966, 31.1002, 20.513, 30.8998, 20.1567, 30.5436);
		genpath.curveTo(19.8004, 30.1873, 19.6001, 29.7037, 19.6001, 29.1998);
		genpath.lineTo(19.6001, 25.6998);
		genpath.lineTo(19.6099, 25.5123);
		genpath.curveTo(19.653, 25.0774, 19.8449, 24.6679, 20.1567, 24.3561);
		genpath.curveTo(20.3925, 24.1204, 20.6844, 23.955, 21.0005, 23.8688);
		genpath.lineTo(21.0005, 22.9);
		genpath.curveTo(21.0005, 21.8393, 21.4214, 20.822, 22.1714, 20.0719);
		genpath.curveTo(22.9215, 19.3218, 23.9396, 18.9, 25.0005, 18.9);
		genpath.closePath();
		genpath.moveTo(25.0005, 21.3004);
		genpath.curveTo(24.5762, 21.3004, 24.1687, 21.4683, 23.8687, 21.7682);
		genpath.curveTo(23.5686, 22.0682, 23.3999, 22.4757, 23.3999, 22.9);
		genpath.lineTo(23.3999, 23.8004);
		genpath.lineTo(26.6001, 23.8004);
		genpath.lineTo(26.6001, 22.9);
		genpath.curveTo(26.6001, 22.4757, 26.4314, 22.0682, 26.1313, 21.7682);
		genpath.curveTo(25.8314, 21.4684, 25.4246, 21.3005, 25.0005, 21.3004);
		genpath.closePath();
		
		// Same stroke over an identical path, so this rim exactly covers the previous stroke, and
		// its outer half separates the lock from the bars beneath. The ellipse filled next also
		// uses this paint; it spans x 23.25 to 26.75 and y 21.5 to about 23.83, centered on (25,
		// 22.67), over the opening under the arch.
		g2d.setPaint(getLockBackgroundColor());
		g2d.draw(genpath);
				
		// Draw the keyhole
		g2d.fill(new Ellipse2D.Double(23.25, 21.500030517578125, 3.5, 2.3333399295806885));
		
		// Restore the original transform
		g2d.setTransform(origTransform);

	}
}
