/*
 * Paints a looped outline glyph and, optionally, a plus badge in its lower-right corner, scaled by
 * 25.6 from a 40-unit grid. The constructor picks the variant, and getCacheKey encodes that same
 * choice so each variant gets its own key. The caller's transform is saved first and restored
 * after both fills.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class AttachIcon extends BaseIcon {

	/**
	 * When true, paintGlyph adds the plus badge over the glyph.
	 */
	private boolean plus = false;
	/**
	 * Rollover color for the main outline; null falls back to baseIconColor. No constructor sets
	 * both this and plus, so a colored glyph never carries the badge.
	 */
	private Color color2 = null;
	
	public AttachIcon (int iSize) {
		size = iSize;
	}
	
	public AttachIcon (int iSize, boolean iPlus) {
		size = iSize;
		plus = iPlus;
	}
	
	public AttachIcon (int iSize, Color iColor) {
		size = iSize;
		color2 = iColor;
	}
	
	
	@Override
	public String getCacheKey() {
		// Example: plus true gives base + "Plus"; color2 Color.RED gives base + "Color-65536",
		// since its getRGB() is 0xFFFF0000.
		return super.getCacheKey() + (plus ? "Plus" : "") + (color2 != null ? "Color" + color2.getRGB() : "");
	}
	
	@Override
	protected void paintGlyph(Graphics2D iG2D, boolean iRollover) {
		LinkedList<AffineTransform> ll = new LinkedList<>();
		ll.push(iG2D.getTransform());
		iG2D.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));

		GeneralPath path = new GeneralPath();
		path.moveTo(13.02, 37.0);
		path.curveTo(11.030001, 37.0, 9.05, 36.24, 7.5400004, 34.73);
		path.curveTo(6.0300007, 33.219997, 5.2700005, 31.32, 5.2700005, 29.25);
		path.curveTo(5.2700005, 27.18, 6.0800004, 25.23, 7.5400004, 23.77);
		path.lineTo(20.51, 10.8);
		path.curveTo(22.34, 8.96, 25.55, 8.96, 27.380001, 10.8);
		path.curveTo(28.300001, 11.72, 28.800001, 12.940001, 28.800001, 14.24);
		path.curveTo(28.800001, 15.539999, 28.29, 16.76, 27.380001, 17.68);
		path.lineTo(15.400002, 29.66);
		path.lineTo(13.990002, 28.25);
		path.lineTo(25.970001, 16.27);
		path.curveTo(26.510002, 15.7300005, 26.810001, 15.01, 26.810001, 14.25);
		path.curveTo(26.810001, 13.49, 26.510002, 12.77, 25.970001, 12.23);
		path.curveTo(24.890001, 11.15, 23.000002, 11.15, 21.93, 12.23);
		path.lineTo(8.96, 25.2);
		path.curveTo(7.87, 26.29, 7.27, 27.730001, 7.27, 29.27);
		path.curveTo(7.27, 30.81, 7.87, 32.25, 8.96, 33.34);
		path.curveTo(11.21, 35.58, 14.85, 35.58, 17.1, 33.34);
		path.lineTo(30.98, 19.46);
		path.curveTo(32.579998, 17.859999, 33.46, 15.739999, 33.46, 13.48);
		path.curveTo(33.46, 11.22, 32.579998, 9.099999, 30.98, 7.4999995);
		path.curveTo(27.68, 4.2, 22.32, 4.2, 19.02, 7.4999995);
		path.lineTo(6.120001, 20.4);
		path.lineTo(4.710001, 18.99);
		path.lineTo(17.61, 6.09);
		path.curveTo(21.69, 2.02, 28.32, 2.0100002, 32.4, 6.09);
		path.curveTo(34.370003, 8.06, 35.460003, 10.690001, 35.460003, 13.48);
		path.curveTo(35.460003, 16.269999, 34.370003, 18.9, 32.4, 20.869999);
		path.lineTo(18.52, 34.75);
		path.curveTo(17.01, 36.26, 15.02, 37.02, 13.040001, 37.02);
		path.closePath();

		// color2 only matters on rollover; otherwise disabledIconColor wins even when color2 is
		// set.
		iG2D.setPaint(iRollover ? color2 != null ? color2 : baseIconColor : disabledIconColor);
		iG2D.fill(path);

		// The cross is centered at (32,32) with 16-unit arms 2 units thick and rounded ends; it is
		// filled after the outline, so it covers it where they overlap. It always uses color,
		// never color2.
		if (plus) {
			path = new GeneralPath();
			path.moveTo(32.0, 40.0);
			path.curveTo(31.45, 40.0, 31.0, 39.55, 31.0, 39.0);
			path.lineTo(31.0, 33.0);
			path.lineTo(25.0, 33.0);
			path.curveTo(24.45, 33.0, 24.0, 32.55, 24.0, 32.0);
			path.curveTo(24.0, 31.45, 24.45, 31.0, 25.0, 31.0);
			path.lineTo(31.0, 31.0);
			path.lineTo(31.0, 25.0);
			path.curveTo(31.0, 24.45, 31.45, 24.0, 32.0, 24.0);
			path.curveTo(32.55, 24.0, 33.0, 24.45, 33.0, 25.0);
			path.lineTo(33.0, 31.0);
			path.lineTo(39.0, 31.0);
			path.curveTo(39.55, 31.0, 40.0, 31.45, 40.0, 32.0);
			path.curveTo(40.0, 32.55, 39.55, 33.0, 39.0, 33.0);
			path.lineTo(33.0, 33.0);
			path.lineTo(33.0, 39.0);
			path.curveTo(33.0, 39.55, 32.55, 40.0, 32.0, 40.0);
			path.closePath();

			iG2D.setPaint(iRollover ? color : disabledIconColor);
			iG2D.fill(path);
		}

		iG2D.setTransform(ll.pop());
	}
}
