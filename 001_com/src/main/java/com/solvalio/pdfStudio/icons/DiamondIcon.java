/*
 * Paints a faceted gem outline into the given Graphics2D, scaling glyph units by 25.6 for the
 * duration of the call. It builds one path: the outer contour and eight inner triangles. Every
 * triangle is wound opposite to the contour, so only the strips between facets are filled. The
 * fill is black when enabled and disabledIconColor otherwise; it does not use the inherited color
 * fields. The caller's transform is restored afterwards.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DiamondIcon extends BaseIcon {
	/**
	 * Create new instance of DiamondIcon
	 * @param size Size of icon
	 */
	public DiamondIcon(int size){
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		// Keeps the caller's transform for the restore at the end.
		transforms.push(g2d.getTransform());
		
		// Scale the glyph coordinates to the icon's drawing space.
		AffineTransform at = new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0);
		// Scale is concatenated, not set, so a point at glyph x 20 becomes 512 in the caller's
		// space.
		g2d.transform(at);

		GeneralPath shape = new GeneralPath();
		// Outer contour, traced from the bottom tip through the left, top and right edges.
		shape.moveTo(20.0,37.36);
		shape.curveTo(19.17,37.36,18.39,36.99,17.869999,36.350002);
		shape.lineTo(1.63,16.43);
		shape.curveTo(0.85,15.47,0.8,14.1,1.5,13.08);
		shape.lineTo(7.88,3.84);
		shape.curveTo(7.88,3.84,7.8900003,3.82,7.9,3.81);
		shape.curveTo(8.42,3.07,9.26,2.6399999,10.15,2.6399999);
		shape.lineTo(29.84,2.6399999);
		shape.curveTo(30.73,2.6399999,31.58,3.08,32.09,3.81);
		shape.curveTo(32.09,3.81,32.1,3.83,32.11,3.84);
		shape.lineTo(38.5,13.08);
		shape.curveTo(39.2,14.1,39.15,15.47,38.37,16.43);
		shape.lineTo(22.13,36.35);
		shape.curveTo(21.599998,36.989998,20.83,37.359997,20.0,37.359997);
		shape.closePath();
		// The first of eight facet triangles. A check of each shows it is wound opposite to the
		// contour, which is what makes the non-zero rule leave it unpainted. Reversing any one of
		// them would fill that facet solid.
		shape.moveTo(27.92,15.62);
		shape.lineTo(22.09,33.23);
		shape.lineTo(36.45,15.609999);
		shape.curveTo(36.45,15.609999,36.39,15.609999,36.36,15.609999);
		shape.lineTo(27.920002,15.609999);
		shape.closePath();
		shape.moveTo(3.55,15.62);
		shape.lineTo(17.91,33.24);
		shape.lineTo(12.08,15.630001);
		shape.lineTo(3.64,15.630001);
		shape.curveTo(3.64,15.630001,3.5800002,15.630001,3.5500002,15.630001);
		shape.closePath();
		shape.moveTo(14.19,15.62);
		shape.lineTo(20.0,33.18);
		shape.lineTo(25.81,15.620001);
		shape.lineTo(14.179999,15.620001);
		shape.closePath();
		shape.moveTo(8.48,6.5);
		shape.lineTo(3.5499997,13.63);
		shape.curveTo(3.5499997,13.63,3.6099997,13.63,3.6399996,13.63);
		shape.lineTo(11.33,13.63);
		shape.lineTo(8.48,6.51);
		shape.closePath();
		shape.moveTo(28.67,13.62);
		shape.lineTo(36.36,13.62);
		shape.curveTo(36.36,13.62,36.420002,13.62,36.45,13.62);
		shape.lineTo(31.52,6.49);
		shape.lineTo(28.67,13.61);
		shape.closePath();
		shape.moveTo(14.65,13.62);
		shape.lineTo(25.349998,13.62);
		shape.lineTo(19.999998,5.46);
		shape.lineTo(14.649998,13.62);
		shape.closePath();
		shape.moveTo(21.85,4.64);
		shape.lineTo(26.98,12.469999);
		shape.lineTo(30.09,4.6799994);
		shape.curveTo(30.01,4.649999,29.93,4.6399994,29.84,4.6399994);
		shape.lineTo(21.84,4.6399994);
		shape.closePath();
		shape.moveTo(9.9,4.68);
		shape.lineTo(13.009999,12.469999);
		shape.lineTo(18.14,4.6399994);
		shape.lineTo(10.139999,4.6399994);
		shape.curveTo(10.049999,4.6399994,9.969999,4.6599994,9.889999,4.6799994);
		shape.closePath();

		// Hard-coded black for the enabled case, so this glyph ignores the inherited color
		// settings.
		g2d.setPaint(enabled ? Color.black : disabledIconColor);
		g2d.fill(shape);

		// Reset the transform
		g2d.setTransform(transforms.pop());
	}
}
