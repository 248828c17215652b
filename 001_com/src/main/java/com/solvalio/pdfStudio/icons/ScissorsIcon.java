/*
 * Paints a long rounded bar lying diagonally from lower left to upper right, with four tick marks
 * across it, on a 40-unit grid scaled by 25.6 in the inherited paintGlyph hook. The ticks are
 * filled first in color, then the bar outline in baseIconColor; when disabled, both take
 * disabledIconColor. Because the outline is filled last, its paint wins wherever it overlaps a
 * tick. The caller's transform is saved before scaling and restored after both fills.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ScissorsIcon extends BaseIcon {
	
	/**
	 * Only the size is stored; the colours come from inherited fields at paint time.
	 */
	public ScissorsIcon(int iSize) {
		this.size = iSize;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());
	
		// The bar spans about 2 to 38 on both axes, which maps to about 51 to 973 units after
		// scaling.
		g2d.transform(new AffineTransform(25.6f, 0f, 0f, 25.6f, 0f, 0f));
		

		// drawing the tick marks
		GeneralPath gp = new GeneralPath();
		// The ticks alternate short and long. The straight sides of the first and third run about
		// 2.99 units along each axis, and those of the second and fourth about 4.24. Each tick has
		// rounded ends.
		gp.moveTo(10.25, 28.24);
		gp.curveTo(9.99, 28.24, 9.74, 28.14, 9.54, 27.949999);
		gp.lineTo(6.55, 24.96);
		gp.curveTo(6.1600003, 24.57, 6.1600003, 23.939999, 6.55, 23.55);
		gp.curveTo(6.94, 23.16, 7.57, 23.16, 7.96, 23.55);
		gp.lineTo(10.95, 26.539999);
		gp.curveTo(11.34, 26.929998, 11.34, 27.56, 10.95, 27.949999);
		gp.curveTo(10.75, 28.15, 10.5, 28.24, 10.24, 28.24);
		gp.closePath();
		gp.moveTo(17.16, 23.83);
		gp.curveTo(16.9, 23.83, 16.65, 23.73, 16.45, 23.539999);
		gp.lineTo(12.210001, 19.3);
		gp.curveTo(11.820001, 18.91, 11.820001, 18.279999, 12.210001, 17.89);
		gp.curveTo(12.600001, 17.5, 13.230001, 17.5, 13.620001, 17.89);
		gp.lineTo(17.86, 22.13);
		gp.curveTo(18.25, 22.519999, 18.25, 23.15, 17.86, 23.539999);
		gp.curveTo(17.66, 23.74, 17.41, 23.83, 17.150002, 23.83);
		gp.closePath();
		gp.moveTo(21.56, 16.93);
		gp.curveTo(21.3, 16.93, 21.05, 16.83, 20.85, 16.64);
		gp.lineTo(17.86, 13.65);
		gp.curveTo(17.470001, 13.259999, 17.470001, 12.629999, 17.86, 12.24);
		gp.curveTo(18.25, 11.85, 18.880001, 11.849999, 19.27, 12.24);
		gp.lineTo(22.26, 15.23);
		gp.curveTo(22.65, 15.62, 22.65, 16.25, 22.26, 16.64);
		gp.curveTo(22.06, 16.84, 21.81, 16.93, 21.550001, 16.93);
		gp.closePath();
		gp.moveTo(28.47, 12.52);
		gp.curveTo(28.21, 12.52, 27.96, 12.42, 27.76, 12.2300005);
		gp.lineTo(23.52, 7.9900007);
		gp.curveTo(23.130001, 7.600001, 23.130001, 6.9700007, 23.52, 6.580001);
		gp.curveTo(23.91, 6.190001, 24.54, 6.190001, 24.93, 6.580001);
		gp.lineTo(29.17, 10.820001);
		gp.curveTo(29.56, 11.210001, 29.56, 11.84, 29.17, 12.2300005);
		gp.curveTo(28.97, 12.43, 28.72, 12.52, 28.460001, 12.52);
		gp.closePath();
		// All four ticks sit in one path, so this one fill paints them together.
		g2d.setPaint(bEnabled ? color : disabledIconColor);
		g2d.fill(gp);

		// drawing the outline
		gp = new GeneralPath();
		// The outer subpath is a rounded rectangle turned 45 degrees, reaching from about (2.1,
		// 29.2) at the left to (37.9, 10.8) at the right.
		gp.moveTo(10.77, 37.94);
		gp.curveTo(9.97, 37.94, 9.22, 37.629997, 8.650001, 37.059998);
		gp.lineTo(2.9600005, 31.369997);
		gp.curveTo(2.3900006, 30.799997, 2.0800004, 30.049997, 2.0800004, 29.249996);
		gp.curveTo(2.0800004, 28.449995, 2.3900003, 27.689997, 2.9600005, 27.129997);
		gp.lineTo(27.13, 2.96);
		gp.curveTo(28.3, 1.7900001, 30.199999, 1.7900001, 31.369999, 2.96);
		gp.lineTo(37.059998, 8.65);
		gp.curveTo(37.629997, 9.219999, 37.94, 9.969999, 37.94, 10.7699995);
		gp.curveTo(37.94, 11.57, 37.629997, 12.32, 37.059998, 12.889999);
		gp.lineTo(12.8899975, 37.059998);
		gp.curveTo(12.319998, 37.629997, 11.569998, 37.94, 10.769998, 37.94);
		gp.closePath();
		// The inner subpath follows the outer one about 2 units inside, traced the other way
		// round, so the non-zero winding rule leaves it hollow and only the rim is filled.
		gp.moveTo(29.25, 4.08);
		gp.curveTo(28.99, 4.08, 28.74, 4.18, 28.54, 4.37);
		gp.lineTo(4.37, 28.55);
		gp.curveTo(4.18, 28.74, 4.08, 28.99, 4.08, 29.259998);
		gp.curveTo(4.08, 29.529997, 4.18, 29.779999, 4.37, 29.969997);
		gp.lineTo(10.059999, 35.659996);
		gp.curveTo(10.44, 36.039997, 11.099999, 36.039997, 11.469999, 35.659996);
		gp.lineTo(35.64, 11.489996);
		gp.curveTo(35.829998, 11.299996, 35.93, 11.049996, 35.93, 10.779996);
		gp.curveTo(35.93, 10.509995, 35.83, 10.259996, 35.64, 10.069996);
		gp.lineTo(29.949999, 4.379996);
		gp.curveTo(29.759998, 4.189996, 29.499998, 4.089996, 29.24, 4.089996);
		gp.closePath();
		g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(gp);
		
		// Restoring here keeps the 25.6 scale from leaking into the caller's later painting.
		g2d.setTransform(transforms.pop());
	}
	
}
