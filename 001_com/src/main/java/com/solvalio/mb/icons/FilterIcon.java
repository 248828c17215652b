/*
 * Paints a funnel-shaped outline scaled by 25.6 from a 40-unit grid. The active flag chosen at
 * construction changes both the rollover paint and the cache key. The caller's transform is saved
 * before drawing and restored after.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FilterIcon extends BaseIcon {

	/**
	 * Not final; it is read in both getCacheKey and paintGlyph.
	 */
	boolean active = false;

	public FilterIcon (int iSize, boolean iActive) {
		size = iSize;
		active = iActive;
	}
	
	@Override
	public String getCacheKey() {
		// Example: an active icon's key is the base key plus "Active"; an inactive one keeps the
		// base key.
		return super.getCacheKey() + (active ? "Active" : "");
	}
	
	@Override
	protected void paintGlyph(Graphics2D iG2D, boolean iRollover) {
		LinkedList<AffineTransform> ll = new LinkedList<>();
		ll.push(iG2D.getTransform());
		iG2D.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6, 0.0f, 0.0f));

		GeneralPath path = new GeneralPath();
		path.moveTo(17.5, 37.0);
		path.curveTo(16.96, 37.0, 16.43, 36.85, 15.95, 36.56);
		path.curveTo(15.04, 36.010002, 14.5, 35.050003, 14.5, 33.99);
		path.lineTo(14.5, 21.960003);
		path.lineTo(5.15, 10.15);
		path.curveTo(4.73, 9.599999, 4.5, 8.959999, 4.5, 8.29);
		path.lineTo(4.5, 6.0);
		path.curveTo(4.5, 4.35, 5.85, 3.0, 7.5, 3.0);
		path.lineTo(32.5, 3.0);
		path.curveTo(34.15, 3.0, 35.5, 4.35, 35.5, 6.0);
		path.lineTo(35.5, 8.29);
		path.curveTo(35.5, 8.96, 35.28, 9.6, 34.86, 10.14);
		path.lineTo(25.5, 21.970001);
		path.lineTo(25.5, 31.36);
		path.curveTo(25.5, 32.47, 24.89, 33.49, 23.9, 34.010002);
		path.lineTo(18.9, 36.65);
		path.curveTo(18.46, 36.88, 17.98, 37.0, 17.5, 37.0);
		path.closePath();

		// This inner contour runs opposite to the outer one, so under GeneralPath's default
		// non-zero winding rule it cuts a hole, leaving a 2-unit rim, e.g. outer left edge x=4.5
		// against inner x=6.5.
		path.moveTo(7.5, 5.0);
		path.curveTo(6.95, 5.0, 6.5, 5.45, 6.5, 6.0);
		path.lineTo(6.5, 8.29);
		path.curveTo(6.5, 8.51, 6.58, 8.73, 6.72, 8.92);
		path.lineTo(16.5, 21.279999);
		path.lineTo(16.5, 34.0);
		path.curveTo(16.5, 34.51, 16.84, 34.77, 16.98, 34.86);
		path.curveTo(17.13, 34.95, 17.51, 35.12, 17.96, 34.89);
		path.lineTo(22.96, 32.25);
		path.curveTo(23.289999, 32.07, 23.5, 31.73, 23.5, 31.36);
		path.lineTo(23.5, 21.28);
		path.lineTo(33.29, 8.910001);
		path.curveTo(33.43, 8.7300005, 33.5, 8.510001, 33.5, 8.290001);
		path.lineTo(33.5, 6.000001);
		path.curveTo(33.5, 5.450001, 33.05, 5.000001, 32.5, 5.000001);
		path.lineTo(7.5, 5.000001);
		path.closePath();

		// On rollover an active filter uses color and an inactive one baseIconColor; without
		// rollover both use disabledIconColor.
		iG2D.setPaint(iRollover ? active ? color : baseIconColor : disabledIconColor);
		iG2D.fill(path);

		iG2D.setTransform(ll.pop());
	}
}
