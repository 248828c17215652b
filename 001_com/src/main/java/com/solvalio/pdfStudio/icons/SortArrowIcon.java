/*
 * Paints a vector sort-direction icon in three filled layers, one arrow and two stacked shapes. It
 * also gives each direction its own cache key. `paintGlyph` scales the caller's `Graphics2D`,
 * fills each path with a colour picked from the enabled state and the direction, then puts the
 * original transform back.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SortArrowIcon extends BaseIcon {
	
	/**
	 * Defaults to false, so the one-argument constructor builds the descending variant.
	 */
	private boolean ascending = false;

	public SortArrowIcon(int size) {
		super();
		// The inherited size is assigned only after `super()` returns.
		this.size = size;
	}

	public SortArrowIcon(int size, boolean ascending) {
		super();
		this.size = size;
		this.ascending = ascending;
	}

	/**
	 * Appends "Ascending" only for the ascending variant, which paints differently at the same
	 * size, so the two directions keep separate cache keys.
	 */
	@Override
	public String getCacheKey() {
		return super.getCacheKey() + (ascending ? "Ascending" : "");
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {

		// The stack holds the caller's transform so it can be restored after painting; only one
		// entry is ever pushed.
		LinkedList<AffineTransform> transLinks = new LinkedList<AffineTransform>();

		transLinks.push(g2d.getTransform());
		// Uniform scale of 25.6 with no translation, so a path point such as (38, 38) lands at
		// (972.8, 972.8) in the incoming coordinate space.
		AffineTransform trans = new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0);
		g2d.transform(trans);
		
		GeneralPath ascPath = new GeneralPath();
		// Both arrows lie in the same vertical band from y = 2 to y = 15. The descending one
		// mirrors the ascending one by mapping each y to 17 − y, for example 6.29 to 10.71 and
		// 2.29 to 14.71, so the head moves from top to bottom.
		if (ascending) {
			ascPath.moveTo(38.07, 6.29);
			ascPath.lineTo(34.07, 2.29);
			ascPath.curveTo(33.88, 2.1, 33.62, 2, 33.37, 2);
			ascPath.curveTo(33.12, 2, 32.85, 2.1, 32.66, 2.29);
			ascPath.lineTo(28.66, 6.29);
			ascPath.lineTo(30.07, 7.71);
			ascPath.lineTo(32.37, 5.41);
			ascPath.lineTo(32.37, 15);
			ascPath.lineTo(34.37, 15);
			ascPath.lineTo(34.37, 5.41);
			ascPath.lineTo(36.66, 7.71);
			ascPath.lineTo(38.07, 6.29);
			ascPath.closePath();
		} else {
			ascPath.moveTo(38.07, 10.71);
			ascPath.lineTo(34.07, 14.71);
			ascPath.curveTo(33.88, 14.9, 33.62, 15, 33.37, 15);
			ascPath.curveTo(33.12, 15, 32.85, 14.9, 32.66, 14.71);
			ascPath.lineTo(28.66, 10.71);
			ascPath.lineTo(30.07, 9.29);
			ascPath.lineTo(32.37, 11.59);
			ascPath.lineTo(32.37, 2);
			ascPath.lineTo(34.37, 2);
			ascPath.lineTo(34.37, 11.59);
			ascPath.lineTo(36.66, 9.29);
			ascPath.lineTo(38.07, 10.71);
			ascPath.closePath();
		}

		// The arrow never uses the accent colour; only the enabled flag changes its paint.
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(ascPath);

		// The outer outline and the inner outline go into one path, so a single fill call paints
		// both subpaths together.
		GeneralPath boxPath = new GeneralPath();
		boxPath.moveTo(37.35, 21.02);
		boxPath.lineTo(20.159998, 14.66);
		boxPath.curveTo(19.699999, 14.48, 19.189999, 14.49, 18.729998, 14.67);
		boxPath.lineTo(2.63, 21.03);
		boxPath.curveTo(2.25, 21.18, 2, 21.550001, 2, 21.960001);
		boxPath.curveTo(2, 22.37, 2.25, 22.740002, 2.63, 22.890001);
		boxPath.lineTo(2.98, 23.03);
		boxPath.lineTo(11.25, 26.300001);
		boxPath.lineTo(13.97, 27.37);
		boxPath.lineTo(13.9800005, 27.37);
		boxPath.lineTo(18.73, 29.25);
		boxPath.curveTo(18.73, 29.25, 18.779999, 29.27, 18.8, 29.27);
		boxPath.curveTo(19.019999, 29.35, 19.24, 29.390001, 19.46, 29.390001);
		boxPath.curveTo(19.699999, 29.390001, 19.929998, 29.35, 20.16, 29.260002);
		boxPath.lineTo(25.29, 27.360003);
		boxPath.lineTo(28.170002, 26.300003);
		boxPath.lineTo(34.11, 24.100002);
		boxPath.lineTo(34.12, 24.100002);
		boxPath.lineTo(37, 23.030003);
		boxPath.lineTo(37.35, 22.900003);
		boxPath.curveTo(37.739998, 22.750004, 38, 22.380003, 38, 21.960003);
		boxPath.curveTo(38, 21.540003, 37.74, 21.170002, 37.35, 21.020002);
		boxPath.closePath();
		boxPath.moveTo(31.23, 23.03);
		boxPath.lineTo(25.3, 25.230001);
		boxPath.lineTo(22.419998, 26.300001);
		boxPath.lineTo(19.469997, 27.390001);
		boxPath.lineTo(19.459997, 27.390001);
		boxPath.lineTo(16.689997, 26.300001);
		boxPath.lineTo(13.969996, 25.220001);
		boxPath.lineTo(8.4299965, 23.03);
		boxPath.lineTo(5.7199965, 21.960001);
		boxPath.lineTo(18.799995, 16.79);
		boxPath.lineTo(19.459995, 16.53);
		boxPath.lineTo(20.159996, 16.79);
		boxPath.lineTo(34.119995, 21.960001);
		boxPath.lineTo(31.229996, 23.03);
		boxPath.closePath();
		g2d.setPaint(enabled ? (ascending ? color : baseIconColor) : disabledIconColor);
		g2d.fill(boxPath);

		GeneralPath modPath = new GeneralPath();
		modPath.moveTo(37.35, 29.69);
		modPath.lineTo(31.059998, 27.36);
		modPath.lineTo(28.179996, 28.43);
		modPath.lineTo(34.119995, 30.630001);
		modPath.lineTo(19.469995, 36.06);
		modPath.lineTo(19.459995, 36.06);
		modPath.lineTo(5.7199955, 30.630001);
		modPath.lineTo(11.259995, 28.44);
		modPath.lineTo(8.539995, 27.37);
		modPath.lineTo(2.6299953, 29.7);
		modPath.curveTo(2.2499952, 29.85, 1.9999954, 30.220001, 1.9999954, 30.630001);
		modPath.curveTo(1.9999954, 31.04, 2.2499952, 31.410002, 2.6299953, 31.560001);
		modPath.lineTo(18.729996, 37.920002);
		modPath.curveTo(18.969995, 38.010002, 19.219995, 38.06, 19.459995, 38.06);
		modPath.curveTo(19.699995, 38.06, 19.929995, 38.02, 20.159996, 37.940002);
		modPath.lineTo(37.35, 31.570004);
		modPath.curveTo(37.739998, 31.420004, 38, 31.050003, 38, 30.630003);
		modPath.curveTo(38, 30.210003, 37.74, 29.840002, 37.35, 29.690002);
		modPath.closePath();
		// A small extra subpath is appended here, so it is filled with the same paint as the rest
		// of this layer.
		modPath.moveTo(25.29, 27.36);
		modPath.lineTo(25.310001, 27.36);
		modPath.curveTo(25.310001, 27.36, 28.170002, 26.300001, 28.170002, 26.300001);
		modPath.lineTo(25.29, 27.36);
		modPath.closePath();
	    g2d.setPaint(enabled ? (ascending ? baseIconColor : color) : disabledIconColor);
		g2d.fill(modPath);

		// Pops the transform saved at the start and reinstates it, so the 25.6 scale does not leak
		// into later drawing on the same graphics.
		AffineTransform tr = transLinks.pop();
		g2d.setTransform(tr);
	}
}
