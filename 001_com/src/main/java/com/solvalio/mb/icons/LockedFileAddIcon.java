/*
 * Paints a vector icon made of an open rounded page outline with a T-shaped mark inside it, a plus
 * sign in the page's open upper-right corner and a padlock-shaped contour over its lower-right
 * corner. paintGlyph overrides the BaseIcon hook. It draws every shape in one fixed coordinate
 * space, scaled by 34 from the Graphics2D it is given, and then restores that transform. Colours
 * come from inherited getters: the outline colour for the page and plus, the lock fill colour for
 * the padlock body, and the lock background colour for its edge and the ellipse under its arch.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

public class LockedFileAddIcon extends BaseIcon {
	/**
	 * Only records the size in the inherited size field; the geometry in paintGlyph does not read
	 * it.
	 */
	public LockedFileAddIcon(int size) {
		this.size = size;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bHasFocus) {
		AffineTransform currentAffineTransform = g2d.getTransform();
        
        // Both axes are multiplied by 34 on top of the existing transform, so the point (12.1,
        // 16.1259) lands at (411.4, 548.2806) in the caller's space. Stroke widths scale too, so
        // the 1.5 stroke is 51 units wide there.
        g2d.scale(34.0D, 34.0D);
		
		// Two figures share this path, separated by moveTo. The first is a T-shaped mark: a stem
		// at x 12.1, a foot bar at y 23.2, and a top bar at y 16.13 whose rounded ends turn down
		// to y 17.8.
		GeneralPath generalpath = new GeneralPath();
		generalpath.moveTo(12.1D, 16.1259D);
		generalpath.lineTo(12.1D, 23.1999D);
		generalpath.moveTo(10.45D, 23.1999D);
		generalpath.lineTo(13.75D, 23.1999D);
		generalpath.moveTo(15.4D, 17.7999D);
		generalpath.lineTo(15.4D, 17.3259D);
		generalpath.curveTo(15.4D, 16.6659D, 14.86D, 16.1259D, 14.2D, 16.1259D);
		generalpath.lineTo(10.0D, 16.1259D);
		generalpath.curveTo(9.34002D, 16.1259D, 8.80002D, 16.6659D, 8.80002D, 17.3259D);
		generalpath.lineTo(8.80002D, 17.7999D);
		// The second figure is a rounded rectangle that starts at (14.8, 6.96) and ends at
		// (25.036, 17.2), so its top and right edges stop short and leave the upper-right corner
		// open. Each corner is a curve of 1.2 units; for example (6.97, 6.96) bends to (5.77,
		// 8.16).
		generalpath.moveTo(14.8D, 6.96387D);
		generalpath.lineTo(6.97002D, 6.96387D);
		generalpath.curveTo(6.31002D, 6.96387D, 5.77002D, 7.50387D, 5.77002D, 8.16387D);
		generalpath.lineTo(5.77002D, 25.0299D);
		generalpath.curveTo(5.77002D, 25.6899D, 6.31002D, 26.2299D, 6.97002D, 26.2299D);
		generalpath.lineTo(23.836D, 26.2299D);
		generalpath.curveTo(24.496D, 26.2299D, 25.036D, 25.6899D, 25.036D, 25.0299D);
		generalpath.lineTo(25.036D, 17.1999D);
		
		g2d.setPaint(getOutlineColor());
		// Round caps give the path's open ends, such as (14.8, 6.96) and (25.036, 17.2), rounded
		// tips.
		g2d.setStroke(new BasicStroke(1.5f,
				BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_MITER,
				10.0f));
		g2d.draw(generalpath);
		
		// The plus sign is centred at (22, 10) with arms of 4.2 units each way: vertical from y
		// 5.8 to 14.2 and horizontal from x 17.8 to 26.2. It fills the gap left by the page's open
		// corner.
		GeneralPath generalpath1 = new GeneralPath();
		generalpath1.moveTo(22.0D, 5.7998D);
		generalpath1.lineTo(22.0D, 14.1998D);
		generalpath1.moveTo(26.2001D, 9.9998D);
		generalpath1.lineTo(17.8D, 9.9998D);
		
		g2d.setStroke(new BasicStroke(1.5f,
				BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND,
				4.0f));
		
		g2d.draw(generalpath1);
		// The outer subpath runs clockwise on screen from the top of the arch at (25, 18.9),
		// around a body spanning x 19.6 to 30.4 and y about 23.87 to 31.1. The inner subpath runs
		// the other way around the opening under the arch (x 23.4 to 26.6, y 21.3 to 23.8). Under
		// GeneralPath's default non-zero winding rule, the opposite directions give that opening a
		// winding of 0, so fill leaves it empty.
		GeneralPath generalpath3 = new GeneralPath();
		generalpath3.moveTo(25.0005D, 18.9D);
		generalpath3.curveTo(26.0612D, 18.9001D, 27.0786D, 19.3218D, 27.8286D, 20.0719D);
		generalpath3.curveTo(28.5786D, 20.822D, 29.0005D, 21.8393D, 29.0005D, 22.9D);
		generalpath3.lineTo(29.0005D, 23.8688D);
		generalpath3.curveTo(29.3162D, 23.9551D, 29.6077D, 24.1207D, 29.8433D, 24.3561D);
		generalpath3.curveTo(30.1995D, 24.7124D, 30.3999D, 25.196D, 30.3999D, 25.6998D);
		generalpath3.lineTo(30.3999D, 29.1998D);
		generalpath3.curveTo(30.3999D, 29.7037D, 30.1996D, 30.1873D, 29.8433D, 30.5436D);
		generalpath3.curveTo(29.4871D, 30.8997D, 29.0042D, 31.1001D, 28.5005D, 31.1002D);
		generalpath3.lineTo(21.5005D, 31.1002D);
		generalpath3.curveTo(20.9966D, 31.1002D, 20.513D, 30.8998D, 20.1567D, 30.5436D);
		generalpath3.curveTo(19.8004D, 30.1873D, 19.6001D, 29.7037D, 19.6001D, 29.1998D);
		generalpath3.lineTo(19.6001D, 25.6998D);
		generalpath3.lineTo(19.6099D, 25.5123D);
		generalpath3.curveTo(19.653D, 25.0774D, 19.8449D, 24.6679D, 20.1567D, 24.3561D);
		generalpath3.curveTo(20.3925D, 24.1204D, 20.6844D, 23.955D, 21.0005D, 23.8688D);
		generalpath3.lineTo(21.0005D, 22.9D);
		generalpath3.curveTo(21.0005D, 21.8393D, 21.4214D, 20.822D, 22.1714D, 20.0719D);
		generalpath3.curveTo(22.9215D, 19.3218D, 23.9396D, 18.9D, 25.0005D, 18.9D);
		generalpath3.closePath();
		generalpath3.moveTo(25.0005D, 21.3004D);
		generalpath3.curveTo(24.5762D, 21.3004D, 24.1687D, 21.4683D, 23.8687D, 21.7682D);
		generalpath3.curveTo(23.5686D, 22.0682D, 23.3999D, 22.4757D, 23.3999D, 22.9D);
		generalpath3.lineTo(23.3999D, 23.8004D);
		generalpath3.lineTo(26.6001D, 23.8004D);
		generalpath3.lineTo(26.6001D, 22.9D);
		generalpath3.curveTo(26.6001D, 22.4757D, 26.4314D, 22.0682D, 26.1313D, 21.7682D);
		generalpath3.curveTo(25.8314D, 21.4684D, 25.4246D, 21.3005D, 25.0005D, 21.3004D);
		generalpath3.closePath();
		
		// Filled after the page outline, so it covers the parts of the page's right and bottom
		// edges that fall inside the lock's area.
		g2d.setPaint(getLockFillColor());
		g2d.fill(generalpath3);
		
		
		// Same geometry as generalpath3, built again to be stroked; the paint is still the lock
		// fill colour.
		GeneralPath generalpath4 = new GeneralPath();
		generalpath4.moveTo(25.0005D, 18.9D);
		generalpath4.curveTo(26.0612D, 18.9001D, 27.0786D, 19.3218D, 27.8286D, 20.0719D);
		generalpath4.curveTo(28.5786D, 20.822D, 29.0005D, 21.8393D, 29.0005D, 22.9D);
		generalpath4.lineTo(29.0005D, 23.8688D);
		generalpath4.curveTo(29.3162D, 23.9551D, 29.6077D, 24.1207D, 29.8433D, 24.3561D);
		generalpath4.curveTo(30.1995D, 24.7124D, 30.3999D, 25.196D, 30.3999D, 25.6998D);
		generalpath4.lineTo(30.3999D, 29.1998D);
		generalpath4.curveTo(30.3999D, 29.7037D, 30.1996D, 30.1873D, 29.8433D, 30.5436D);
		generalpath4.curveTo(29.4871D, 30.8997D, 29.0042D, 31.1001D, 28.5005D, 31.1002D);
		generalpath4.lineTo(21.5005D, 31.1002D);
		generalpath4.curveTo(20.9966D, 31.1002D, 20.513D, 30.8998D, 20.1567D, 30.5436D);
		generalpath4.curveTo(19.8004D, 30.1873D, 19.6001D, 29.7037D, 19.6001D, 29.1998D);
		generalpath4.lineTo(19.6001D, 25.6998D);
		generalpath4.lineTo(19.6099D, 25.5123D);
		generalpath4.curveTo(19.653D, 25.0774D, 19.8449D, 24.6679D, 20.1567D, 24.3561D);
		generalpath4.curveTo(20.3925D, 24.1204D, 20.6844D, 23.955D, 21.0005D, 23.8688D);
		generalpath4.lineTo(21.0005D, 22.9D);
		generalpath4.curveTo(21.0005D, 21.8393D, 21.4214D, 20.822D, 22.1714D, 20.0719D);
		generalpath4.curveTo(22.9215D, 19.3218D, 23.9396D, 18.9D, 25.0005D, 18.9D);
		generalpath4.closePath();
		generalpath4.moveTo(25.0005D, 21.3004D);
		generalpath4.curveTo(24.5762D, 21.3004D, 24.1687D, 21.4683D, 23.8687D, 21.7682D);
		generalpath4.curveTo(23.5686D, 22.0682D, 23.3999D, 22.4757D, 23.3999D, 22.9D);
		generalpath4.lineTo(23.3999D, 23.8004D);
		generalpath4.lineTo(26.6001D, 23.8004D);
		generalpath4.lineTo(26.6001D, 22.9D);
		generalpath4.curveTo(26.6001D, 22.4757D, 26.4314D, 22.0682D, 26.1313D, 21.7682D);
		generalpath4.curveTo(25.8314D, 21.4684D, 25.4246D, 21.3005D, 25.0005D, 21.3004D);
		generalpath4.closePath();
		// Both subpaths are closed, so the butt cap style has no open ends to act on; only the
		// miter joins matter.
		g2d.setStroke(new BasicStroke(1.0f,
				BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER,
				4.0f));
		g2d.draw(generalpath4);
		
		// A third copy of the same contour, stroked with the same 1.0 stroke in the lock
		// background colour. Because it is drawn last, this colour is what shows along the lock's
		// edges.
		generalpath3 = new GeneralPath();
		generalpath3.moveTo(25.0005D, 18.9D);
		generalpath3.curveTo(26.0612D, 18.9001D, 27.0786D, 19.3218D, 27.8286D, 20.0719D);
		generalpath3.curveTo(28.5786D, 20.822D, 29.0005D, 21.8393D, 29.0005D, 22.9D);
		generalpath3.lineTo(29.0005D, 23.8688D);
		generalpath3.curveTo(29.3162D, 23.9551D, 29.6077D, 24.1207D, 29.8433D, 24.3561D);
		generalpath3.curveTo(30.1995D, 24.7124D, 30.3999D, 25.196D, 30.3999D, 25.6998D);
		generalpath3.lineTo(30.3999D, 29.1998D);
		generalpath3.curveTo(30.3999D, 29.7037D, 30.1996D, 30.1873D, 29.8433D, 30.5436D);
		generalpath3.curveTo(29.4871D, 30.8997D, 29.0042D, 31.1001D, 28.5005D, 31.1002D);
		generalpath3.lineTo(21.5005D, 31.1002D);
		generalpath3.curveTo(20.9966D, 31.1002D, 20.513D, 30.8998D, 20.1567D, 30.5436D);
		generalpath3.curveTo(19.8004D, 30.1873D, 19.6001D, 29.7037D, 19.6001D, 29.1998D);
		generalpath3.lineTo(19.6001D, 25.6998D);
		generalpath3.lineTo(19.6099D, 25.5123D);
		generalpath3.curveTo(19.653D, 25.0774D, 19.8449D, 24.6679D, 20.1567D, 24.3561D);
		generalpath3.curveTo(20.3925D, 24.1204D, 20.6844D, 23.955D, 21.0005D, 23.8688D);
		generalpath3.lineTo(21.0005D, 22.9D);
		generalpath3.curveTo(21.0005D, 21.8393D, 21.4214D, 20.822D, 22.1714D, 20.0719D);
		generalpath3.curveTo(22.9215D, 19.3218D, 23.9396D, 18.9D, 25.0005D, 18.9D);
		generalpath3.closePath();
		generalpath3.moveTo(25.0005D, 21.3004D);
		generalpath3.curveTo(24.5762D, 21.3004D, 24.1687D, 21.4683D, 23.8687D, 21.7682D);
		generalpath3.curveTo(23.5686D, 22.0682D, 23.3999D, 22.4757D, 23.3999D, 22.9D);
		generalpath3.lineTo(23.3999D, 23.8004D);
		generalpath3.lineTo(26.6001D, 23.8004D);
		generalpath3.lineTo(26.6001D, 22.9D);
		generalpath3.curveTo(26.6001D, 22.4757D, 26.4314D, 22.0682D, 26.1313D, 21.7682D);
		generalpath3.curveTo(25.8314D, 21.4684D, 25.4246D, 21.3005D, 25.0005D, 21.3004D);
		generalpath3.closePath();
		
		
		g2d.setPaint(getLockBackgroundColor());
		g2d.draw(generalpath3);
		
		// Filled in the lock background colour. It spans x 23.25 to 26.75 and y 21.5 to about
		// 23.83, which overlaps the arch opening that the lock fill left empty.
		Ellipse2D.Double ellipse = new Ellipse2D.Double(23.25D, 21.500030517578125D, 3.5D, 2.3333399295806885D);
		g2d.fill(ellipse);
		
        // Undoes the scale so the caller's later drawing uses its own coordinates. The paint and
        // stroke set in this method stay on g2d.
        g2d.setTransform(currentAffineTransform);
	}
}
