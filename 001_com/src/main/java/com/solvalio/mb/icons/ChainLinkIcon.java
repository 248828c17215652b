/*
 * Paints a chain-link glyph in one of three variants chosen by a nullable Boolean. Null gives an
 * upright joined chain, TRUE the same chain turned 45 degrees, and FALSE the turned chain without
 * its middle bar. paintGlyph saves the caller's transform, scales and optionally rotates, fills
 * the two link halves in the base color and the bar in the accent color, then restores the
 * transform. getCacheKey gives each variant its own key.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ChainLinkIcon extends BaseIcon {
	/**
	 * Tri-state: null, TRUE and FALSE each select a distinct drawing and cache key.
	 */
	private Boolean linked = null;

	public ChainLinkIcon(int iconSize, Boolean linked) {
		size = iconSize;
		this.linked = linked;
	}

	@Override
	public String getCacheKey() {
		// Example: with getIconHeight() returning 16, FALSE yields "BreakChainLinkSVG16" and null
		// yields "ChainLinkIcon16".
		return (linked == null ? getClass().getSimpleName() : (linked == Boolean.TRUE ? "ChainLinkSVG" : "BreakChainLinkSVG")) + getIconHeight(); //$NON-NLS-1$
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean isHighlighted) {
		LinkedList<AffineTransform> xfStack = new LinkedList<AffineTransform>();
		xfStack.push(g2d.getTransform());
		// Scales path units by 25.6 (32 / 1.25); the path coordinates below are in those units.
		g2d.transform(new AffineTransform(32.0f / 1.25f, 0, 0, 32.0f / 1.25f,
				0, 0));
		// If the state is set then make the icon rotated
		if (linked != null) {
			double r = 0.65;
			// With r = 0.65 this matrix is a 45-degree rotation scaled by about 0.92 (0.65 times
			// the square root of 2), then shifted by (-6, 19.93).
			g2d.transform(new AffineTransform(r, -r, r, r, -6, 19.933862686157227));
		}

		GeneralPath chainShape = new GeneralPath();
		chainShape.moveTo(10.9, 37.15);
		chainShape.curveTo(8.84, 37.15, 6.78, 36.37, 5.21, 34.8);
		chainShape.curveTo(3.64, 33.23, 2.85, 31.25, 2.86, 29.1);
		chainShape.curveTo(2.86, 26.96, 3.69, 24.94, 5.21, 23.41);
		chainShape.lineTo(11.31, 17.31);
		chainShape.lineTo(12.72, 18.72);
		chainShape.lineTo(6.62, 24.82);
		chainShape.curveTo(5.48, 25.96, 4.85, 27.78, 4.86, 29.09);
		chainShape.curveTo(4.86, 30.71, 5.78, 32.23, 6.62, 33.37);
		chainShape.curveTo(8.98, 35.730003, 12.82, 35.730003, 15.18, 33.370003);
		chainShape.lineTo(21.28, 27.270002);
		chainShape.lineTo(22.69, 28.680002);
		chainShape.lineTo(16.59, 34.780003);
		chainShape.curveTo(15.02, 36.350002, 12.96, 37.13, 10.9, 37.15);
		chainShape.closePath();

		chainShape.moveTo(28.7, 22.69);
		chainShape.lineTo(27.29, 21.28);
		chainShape.lineTo(33.39, 15.190001);
		chainShape.curveTo(34.53, 14.05, 35.16, 12.530001, 35.149998, 10.92);
		chainShape.curveTo(35.149998, 9.3, 34.53, 7.7799997, 33.39, 6.64);
		chainShape.curveTo(32.25, 5.5, 30.73, 4.87, 29.109999, 4.87);
		chainShape.curveTo(27.489998, 4.87, 25.97, 5.5, 24.829998, 6.64);
		chainShape.lineTo(18.729998, 12.74);
		chainShape.lineTo(17.319998, 11.33);
		chainShape.lineTo(23.419998, 5.23);
		chainShape.curveTo(24.939999, 3.71, 26.96, 2.8700001, 29.109999, 2.8700001);
		chainShape.curveTo(31.259998, 2.8700001, 33.28, 3.71, 34.8, 5.23);
		chainShape.curveTo(36.32, 6.75, 37.16, 8.78, 37.149998, 10.93);
		chainShape.curveTo(37.149998, 13.070001, 36.319996, 15.09, 34.8, 16.62);
		chainShape.lineTo(28.699999, 22.710001);
		chainShape.closePath();

		g2d.setPaint(isHighlighted ? baseIconColor : disabledIconColor);
		g2d.fill(chainShape);

		// The bar is skipped only for FALSE, which leaves a gap between the two link halves.
		if (linked == null || linked == Boolean.TRUE) {
			GeneralPath chain2Shape = new GeneralPath();
			chain2Shape.moveTo(14.34, 26.66);
			chain2Shape.curveTo(14.08, 26.66, 13.83, 26.56, 13.63, 26.369999);
			chain2Shape.curveTo(13.24, 25.98, 13.24, 25.349998, 13.63, 24.96);
			chain2Shape.lineTo(24.94, 13.649999);
			chain2Shape.curveTo(25.33, 13.259998, 25.960001, 13.259998, 26.35, 13.649999);
			chain2Shape.curveTo(26.74, 14.039999, 26.74, 14.669998, 26.35, 15.0599985);
			chain2Shape.lineTo(15.04, 26.369999);
			chain2Shape.curveTo(14.84, 26.57, 14.59, 26.66, 14.33, 26.66);
			chain2Shape.closePath();
			g2d.setPaint(isHighlighted ? color : disabledIconColor);
			g2d.fill(chain2Shape);
		}

		// Popping the saved transform undoes both the scale and the rotation for later painting on
		// g2d.
		g2d.setTransform(xfStack.pop());
	}
}
