/*
 * Paints a glyph as one filled path whose inner part depends on a quality flag fixed at
 * construction. The outer circular contour is always traced. When highQuality is true, a contour
 * traced the other way adds a half-disk hole; otherwise a set of square cells and curved edge
 * pieces is added. The flag may also rewrite the inherited cache key. Coordinates are large
 * integers scaled by 0.1 under a transform that is restored before the method returns.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class SvgIcon extends BaseIcon {
	
	/**
	 * Read on every paint; the only constructor always assigns it, so this initializer value is
	 * overwritten.
	 */
	private boolean highQuality = true;

	public SvgIcon(int iSize, boolean bHighQuality) {
		size = iSize;
		highQuality = bHighQuality;
	}

	@Override
	public String getCacheKey() {
		// Replaces every "SVG" in the inherited key with "HighSVG" or "LowSVG", so "fooSVG16"
		// becomes "fooHighSVG16". A key without "SVG" comes back unchanged whatever the flag.
		return super.getCacheKey().replace("SVG", highQuality ? "HighSVG" : "LowSVG");
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> allTransforms = new LinkedList<AffineTransform>();

		allTransforms.push(g2d.getTransform());
		// Scales by 0.1, so a coordinate of 5120 lands at 512, and the outer contour, spanning
		// 1280 to 8960, covers 128 to 896 in the incoming space.
		g2d.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0f, 0f));
		GeneralPath p = new GeneralPath();
		// Four cubic curves around the center (5120, 5120) with radius 3840; the control points
		// sit 2121 units from each end, the usual quarter-circle approximation.
		p.moveTo(5120.0, 1280.0);
		p.curveTo(7241.0, 1280.0, 8960.0, 2999.0, 8960.0, 5120.0);
		p.curveTo(8960.0, 7241.0, 7241.0, 8960.0, 5120.0, 8960.0);
		p.curveTo(2999.0, 8960.0, 1280.0, 7241.0, 1280.0, 5120.0);
		p.curveTo(1280.0, 2999.0, 2999.0, 1280.0, 5120.0, 1280.0);
		p.closePath();
		// Subpaths from either branch go into the same path and share one fill, so their winding
		// relative to the outer contour decides which regions stay empty.
		if (highQuality) {
			// Runs from the top through the left to the bottom of a radius-3200 circle, opposite
			// to the outer contour, and closePath joins the ends with a straight vertical line, so
			// the left half-disk is cut out under the non-zero rule.
			p.moveTo(5120.0, 1920.0);
			p.curveTo(3353.0, 1920.0, 1920.0, 3353.0, 1920.0, 5120.0);
			p.curveTo(1920.0, 6887.0, 3353.0, 8320.0, 5120.0, 8320.0);
			p.closePath();
		} else {
			// Each moveTo starts a separate cell or strip on a 640-unit grid, and the curved
			// pieces follow the radius-3200 circle where the cells meet it; for example, (8320,
			// 5120) lies exactly 3200 right of center.
			p.moveTo(5760.0, 3200.0);
			p.lineTo(6400.0, 3200.0);
			p.lineTo(6400.0, 2560.0);
			p.lineTo(5760.0, 2560.0);
			p.closePath();
			p.moveTo(6400.0, 2187.0);
			p.lineTo(6400.0, 2560.0);
			p.lineTo(7040.0, 2560.0);
			p.lineTo(7040.0, 3200.0);
			p.lineTo(7680.0, 3200.0);
			p.lineTo(7680.0, 3200.0);
			p.curveTo(7350.0, 2761.0, 6910.0, 2409.0, 6400.0, 2187.0);
			p.closePath();
			p.moveTo(7680.0, 3200.0);
			p.lineTo(7680.0, 3840.0);
			p.lineTo(7040.0, 3840.0);
			p.lineTo(7040.0, 4480.0);
			p.lineTo(7680.0, 4480.0);
			p.lineTo(7680.0, 3840.0);
			p.lineTo(8053.0, 3840.0);
			p.curveTo(7954.0, 3612.0, 7828.0, 3397.0, 7680.0, 3200.0);
			p.closePath();
			// The largest subpath: its left part repeats the radius-3200 arc used in the
			// high-quality branch, and it is joined to a staircase of cell edges on the right.
			p.moveTo(6400.0, 8053.0);
			p.lineTo(6400.0, 7680.0);
			p.lineTo(5760.0, 7680.0);
			p.lineTo(5760.0, 7040.0);
			p.lineTo(5120.0, 7040.0);
			p.lineTo(5120.0, 6400.0);
			p.lineTo(5760.0, 6400.0);
			p.lineTo(5760.0, 5760.0);
			p.lineTo(5120.0, 5760.0);
			p.lineTo(5120.0, 5120.0);
			p.lineTo(5760.0, 5120.0);
			p.lineTo(5760.0, 5760.0);
			p.lineTo(6400.0, 5760.0);
			p.lineTo(6400.0, 5120.0);
			p.lineTo(7040.0, 5120.0);
			p.lineTo(7040.0, 5760.0);
			p.lineTo(7680.0, 5760.0);
			p.lineTo(7680.0, 5120.0);
			p.lineTo(8320.0, 5120.0);
			p.curveTo(8320.0, 4905.0, 8299.0, 4691.0, 8256.0, 4480.0);
			p.lineTo(7680.0, 4480.0);
			p.lineTo(7680.0, 5120.0);
			p.lineTo(7040.0, 5120.0);
			p.lineTo(7040.0, 4480.0);
			p.lineTo(6400.0, 4480.0);
			p.lineTo(6400.0, 5120.0);
			p.lineTo(5760.0, 5120.0);
			p.lineTo(5760.0, 4480.0);
			p.lineTo(5120.0, 4480.0);
			p.lineTo(5120.0, 3840.0);
			p.lineTo(5760.0, 3840.0);
			p.lineTo(5760.0, 3200.0);
			p.lineTo(5120.0, 3200.0);
			p.lineTo(5120.0, 2560.0);
			p.lineTo(5760.0, 2560.0);
			p.lineTo(5760.0, 1984.0);
			p.curveTo(5544.0, 1940.0, 5340.0, 1923.0, 5120.0, 1920.0);
			p.curveTo(3353.0, 1920.0, 1920.0, 3353.0, 1920.0, 5120.0);
			p.curveTo(1920.0, 6887.0, 3353.0, 8320.0, 5120.0, 8320.0);
			p.lineTo(5120.0, 7680.0);
			p.lineTo(5760.0, 7680.0);
			p.lineTo(5760.0, 8256.0);
			p.curveTo(5983.0, 8211.0, 6197.0, 8142.0, 6400.0, 8053.0);
			p.closePath();
			p.moveTo(7040.0, 7680.0);
			p.lineTo(7040.0, 7040.0);
			p.lineTo(6400.0, 7040.0);
			p.lineTo(6400.0, 7680.0);
			p.closePath();
			p.moveTo(7680.0, 7040.0);
			p.lineTo(7680.0, 6400.0);
			p.lineTo(7040.0, 6400.0);
			p.lineTo(7040.0, 7040.0);
			p.closePath();
			p.moveTo(7680.0, 6400.0);
			p.lineTo(8053.0, 6400.0);
			p.curveTo(8142.0, 6197.0, 8211.0, 5983.0, 8256.0, 5760.0);
			p.lineTo(7680.0, 5760.0);
			p.closePath();
			p.moveTo(6400.0, 7040.0);
			p.lineTo(6400.0, 6400.0);
			p.lineTo(5760.0, 6400.0);
			p.lineTo(5760.0, 7040.0);
			p.closePath();
			p.moveTo(6400.0, 6400.0);
			p.lineTo(7040.0, 6400.0);
			p.lineTo(7040.0, 5760.0);
			p.lineTo(6400.0, 5760.0);
			p.closePath();
			p.moveTo(6400.0, 3200.0);
			p.lineTo(6400.0, 3840.0);
			p.lineTo(7040.0, 3840.0);
			p.lineTo(7040.0, 3200.0);
			p.closePath();
			p.moveTo(6400.0, 3840.0);
			p.lineTo(5760.0, 3840.0);
			p.lineTo(5760.0, 4480.0);
			p.lineTo(6400.0, 4480.0);
			p.closePath();
		}
		// The whole path, including whichever inner contours the flag selected, is filled once in
		// the base color; this icon never uses the accent color field.
		g2d.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g2d.fill(p);

		// Restores the transform saved on entry so the 0.1 scale does not carry over to later
		// drawing.
		g2d.setTransform(allTransforms.pop());
	}

}
