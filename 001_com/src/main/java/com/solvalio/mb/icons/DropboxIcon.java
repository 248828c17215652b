/*
 * Draws five diamonds in two rows of two above one centred diamond, all in one fill. The fill is
 * the icon's color in monochrome mode and a fixed accent otherwise. Two stacked transforms map the
 * shape's 235-unit width onto the 1024 canvas, and the transform saved on entry is restored
 * afterwards.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Dropbox icon.
 */
public class DropboxIcon extends BaseIcon {
	public DropboxIcon(int iconSize) {
		size = iconSize;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> xfstack = new LinkedList<>();
		xfstack.push(g2d.getTransform());

		// Combined with transform0, this scales by 0.0042471862 * 1024 ≈ 4.349, so 235.45 units
		// span about 1024. The y offset is 16384 * 0.0042471862 + 0.075 ≈ 69.7, placing the
		// 200-unit height between about 70 and 940.
		AffineTransform transform = new AffineTransform(0.0042471862f, 0.0f, 0.0f, 0.0042471862f, 0.0f, 0.07528137f);
		g2d.transform(transform);

		AffineTransform transform0 = new AffineTransform(1024f, 0.0f, 0.0f, 1024f, 0.0f, 16384f);
		g2d.transform(transform0);

		GeneralPath gpaPath0 = new GeneralPath(); 
		gpaPath0.moveTo(58.86, 0.0);
		gpaPath0.lineTo(0.0, 37.5);
		gpaPath0.lineTo(58.86, 75.0);
		gpaPath0.lineTo(117.73, 37.5);
		gpaPath0.lineTo(58.86, 0.0);
		gpaPath0.closePath();

		// The paint set here is reused by all five fills that follow.
		g2d.setPaint(isMonochrome() ? color : new Color(0x61ff));
		g2d.fill(gpaPath0);

		GeneralPath gpaPath1 = new GeneralPath(); 
		gpaPath1.moveTo(176.59, 0.0);
		gpaPath1.lineTo(117.73, 37.5);
		gpaPath1.lineTo(176.59, 75.0);
		gpaPath1.lineTo(235.45, 37.5);
		gpaPath1.lineTo(176.59, 0.0);
		gpaPath1.closePath();

		g2d.fill(gpaPath1);

		GeneralPath gpaPath2 = new GeneralPath(); 
		gpaPath2.moveTo(0.0, 112.5);
		gpaPath2.lineTo(58.86, 150.0);
		gpaPath2.lineTo(117.73, 112.5);
		gpaPath2.lineTo(58.86, 75.0);
		gpaPath2.lineTo(0.0, 112.5);
		gpaPath2.closePath();

		g2d.fill(gpaPath2);

		GeneralPath gpaPath3 = new GeneralPath(); 
		gpaPath3.moveTo(176.59, 75.0);
		gpaPath3.lineTo(117.73, 112.5);
		gpaPath3.lineTo(176.59, 150.0);
		gpaPath3.lineTo(235.45, 112.5);
		gpaPath3.lineTo(176.59, 75.0);
		gpaPath3.closePath();

		g2d.fill(gpaPath3);

		GeneralPath gpaPath4 = new GeneralPath(); 
		gpaPath4.moveTo(58.86, 162.5);
		gpaPath4.lineTo(117.73, 200.0);
		gpaPath4.lineTo(176.59, 162.5);
		gpaPath4.lineTo(117.73, 125.0);
		gpaPath4.lineTo(58.86, 162.5);
		gpaPath4.closePath();

		g2d.fill(gpaPath4);
		// Only the entry transform was saved, so a single pop undoes both transforms.
		g2d.setTransform(xfstack.pop());
	}
}
