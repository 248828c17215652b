/*
 * Paints a rounded square frame with a four-way arrow centred inside it on a 40-unit grid scaled
 * by 25.6. The frame is filled in baseIconColor, then the arrow in color, or both in
 * disabledIconColor when disabled. The caller's transform is saved before scaling and restored at
 * the end.
 */
package com.solvalio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class MoveIcon extends BaseIcon {
	/**
	 * Class constructor
	 * @param iconSize specifies the icon's height/width.
	 */
	public MoveIcon(int iconSize) {
		this.size = iconSize;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g.getTransform());

		// Scales the 40-unit grid to 1024 user units (40 × 25.6).
		g.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		
		GeneralPath p0 = new GeneralPath();
		// The outer square from 3 to 37 is traced clockwise on screen, and the inner square from 5
		// to 35 is traced the opposite way. Under GeneralPath's default non-zero rule the inside
		// stays empty, leaving a 2-unit-thick frame.
		p0.moveTo(34.0, 37.0);
		p0.lineTo(6.0, 37.0);
		p0.curveTo(4.35, 37.0, 3.0, 35.65, 3.0, 34.0);
		p0.lineTo(3.0, 6.0);
		p0.curveTo(3.0, 4.35, 4.35, 3.0, 6.0, 3.0);
		p0.lineTo(34.0, 3.0);
		p0.curveTo(35.65, 3.0, 37.0, 4.35, 37.0, 6.0);
		p0.lineTo(37.0, 34.0);
		p0.curveTo(37.0, 35.650, 35.65, 37.0, 34.0, 37.0);
		p0.closePath();
		p0.moveTo(6.0, 5.0);
		p0.curveTo(5.45, 5.0, 5.0, 5.45, 5.0, 6.0);
		p0.lineTo(5.0, 34.0);
		p0.curveTo(5.0, 34.550, 5.45, 35.0, 6.0, 35.0);
		p0.lineTo(34.0, 35.0);
		p0.curveTo(34.55, 35.0, 35.0, 34.55, 35.0, 34.0);
		p0.lineTo(35.0, 6.0);
		p0.curveTo(35.0, 5.450, 34.55, 5.0, 34.0, 5.0);
		p0.lineTo(6.0, 5.0);
		p0.closePath();
		
		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(p0);
		
		GeneralPath p1 = new GeneralPath();
		// The arrow is a single outline that goes around all four arms, each 2 units wide along x
		// or y 19 to 21. The arm tips sit at 8 and 32 on both axes, symmetric about the centre
		// (20, 20).
		p1.moveTo(31.71, 20.71);
		p1.lineTo(27.71, 24.71);
		p1.lineTo(26.29, 23.29);
		p1.lineTo(28.59, 21.0);
		p1.lineTo(21.000, 21.0);
		p1.lineTo(21.000, 28.59);
		p1.lineTo(23.29, 26.29);
		p1.lineTo(24.71, 27.71);
		p1.lineTo(20.71, 31.71);
		p1.curveTo(20.51, 31.9, 20.26, 32.0, 20.0, 32.0);
		p1.curveTo(19.74, 32.0, 19.49, 31.9, 19.29, 31.71);
		p1.lineTo(15.29, 27.71);
		p1.lineTo(16.71, 26.29);
		p1.lineTo(19.00, 28.59);
		p1.lineTo(19.00, 21.0);
		p1.lineTo(11.410, 21.0);
		p1.lineTo(13.71, 23.29);
		p1.lineTo(12.29, 24.71);
		p1.lineTo(8.29, 20.71);
		p1.curveTo(7.9, 20.32, 7.9, 19.68, 8.29, 19.29);
		p1.lineTo(12.29, 15.29);
		p1.lineTo(13.71, 16.71);
		p1.lineTo(11.41, 19.0);
		p1.lineTo(19.0, 19.0);
		p1.lineTo(19.0, 11.41);
		p1.lineTo(16.71, 13.71);
		p1.lineTo(15.29, 12.29);
		p1.lineTo(19.29, 8.29);
		p1.curveTo(19.68, 7.9, 20.32, 7.9, 20.71, 8.29);
		p1.lineTo(24.71, 12.29);
		p1.lineTo(23.29, 13.71);
		p1.lineTo(21.0, 11.41);
		p1.lineTo(21.00, 19.0);
		p1.lineTo(28.59, 19.0);
		p1.lineTo(26.29, 16.71);
		p1.lineTo(27.71, 15.29);
		p1.lineTo(31.71, 19.29);
		p1.curveTo(32.1, 19.68, 32.1, 20.320, 31.71, 20.71);
		p1.closePath();
		
		g.setPaint(enabled ? color : disabledIconColor);
		g.fill(p1);
		
		// Restores the caller's transform so later painting is not scaled by 25.6.
		g.setTransform(transforms.pop());
	}

}
