/*
 * Paints a hollow pencil above a wavy stroke, with a plus sign at the top left. paintGlyph saves
 * the caller's transform, scales by 25.6, and fills the stroke and pencil as one path in
 * baseIconColor. It then fills the plus in color and restores the transform. When enabled is
 * false, both use disabledIconColor.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class PencilPlusIcon extends BaseIcon {
	/**
	 * Create a pencil plus icon.
	 */
	public PencilPlusIcon(int size) {
		super();
		// Only stores size; the paths below do not read it.
		this.size = size;
	}

	/**
	 * Paint the glyph
	 */
	@Override
	protected void paintGlyph(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g.getTransform());
		// A uniform 25.6 scale: the plus, spanning 1 to 17, lands between 25.6 and 435.2.
		g.transform(new AffineTransform(25.600000F, 0.000000F, 0.000000F, 25.600000F, 0.000000F, 0.000000F));

		// First subpath: the wavy stroke along the bottom, running from about x 17.89 to 37.87
		// between y 33 and 38.
		GeneralPath path = new GeneralPath();
		path.moveTo(31.500000, 38.000000);
		path.curveTo(29.900000, 38.000000, 28.390000, 37.460000, 26.980000, 36.890000);
		path.lineTo(26.59, 36.73);
		path.curveTo(25.29, 36.21, 24.07, 35.71, 22.82, 35.61);
		path.curveTo(22.16, 35.56, 20.5, 35.57, 19.47, 36.89);
		path.lineTo(17.89, 35.66);
		path.curveTo(19.019999, 34.21, 20.91, 33.46, 22.98, 33.62);
		path.curveTo(24.529999, 33.75, 25.949999, 34.32, 27.33, 34.879997);
		path.lineTo(27.72, 35.039997);
		path.curveTo(29.039999, 35.569996, 30.439999, 36.069996, 31.789999, 35.999996);
		path.curveTo(33.52, 35.899998, 35.18, 34.769997, 36.12, 33.059998);
		path.lineTo(37.87, 34.03);
		path.curveTo(36.59, 36.329998, 34.309998, 37.85, 31.91, 37.989998);
		path.curveTo(31.77, 37.989998, 31.64, 37.999996, 31.5, 37.999996);
		path.closePath();
		// Pencil body: a diagonal band from the tip near (5, 33) up to the rounded end around
		// (30.4, 5.9), bounded by two parallel edges.
		path.moveTo(7.5, 35.55);
		path.curveTo(6.84, 35.55, 6.2, 35.29, 5.73, 34.82);
		path.curveTo(5.16, 34.25, 4.9, 33.44, 5.03, 32.64);
		path.lineTo(6.150000, 25.910000);
		path.lineTo(26.180000, 5.880000);
		path.curveTo(27.350000, 4.710000, 29.250000, 4.710000, 30.420000, 5.880000);
		path.lineTo(34.660000, 10.120000);
		path.curveTo(35.829998, 11.290000, 35.829998, 13.190000, 34.660000, 14.360000);
		path.lineTo(14.629999, 34.39);
		path.lineTo(7.899999, 35.51);
		path.curveTo(7.7599993, 35.53, 7.629999, 35.539997, 7.4899993, 35.539997);
		path.closePath();
		// Inner outline about 2 units inside the body; it runs opposite to the outer edge, so the
		// non-zero rule leaves it unfilled and the pencil is drawn as an outline.
		path.moveTo(8.02, 26.87);
		path.lineTo(7.0000005, 32.97);
		path.curveTo(6.9600005, 33.190002, 7.0700006, 33.34, 7.1400003, 33.41);
		path.curveTo(7.2100005, 33.48, 7.3500004, 33.579998, 7.5800004, 33.55);
		path.lineTo(13.68, 32.53);
		path.lineTo(33.260002, 12.949999);
		path.curveTo(33.65, 12.5599985, 33.65, 11.929998, 33.260002, 11.539999);
		path.lineTo(29.020002, 7.299999);
		path.curveTo(28.630003, 6.9099994, 27.990002, 6.9099994, 27.610003, 7.299999);
		path.lineTo(8.02, 26.87);
		path.closePath();
		g.setPaint(enabled ? baseIconColor : disabledIconColor);
		g.fill(path);

		// Plus sign centred at (9, 9), with arms 2 wide reaching from 1 to 17 and rounded ends.
		path = new GeneralPath();
		path.moveTo(9.000000, 17.000000);
		path.curveTo(8.45, 17.0, 8.0, 16.55, 8.0, 16.0);
		path.lineTo(8.000000, 10.000000);
		path.lineTo(2.000000, 10.000000);
		path.curveTo(1.450000, 10.000000, 1.000000, 9.550000, 1.000000, 9.000000);
		path.curveTo(1.000000, 8.450000, 1.450000, 8.000000, 2.000000, 8.000000);
		path.lineTo(8.000000, 8.000000);
		path.lineTo(8.000000, 2.000000);
		path.curveTo(8.000000, 1.450000, 8.450000, 1.000000, 9.000000, 1.000000);
		path.curveTo(9.550000, 1.000000, 10.000000, 1.450000, 10.000000, 2.000000);
		path.lineTo(10.000000, 8.000000);
		path.lineTo(16.000000, 8.000000);
		path.curveTo(16.55, 8.0, 17.0, 8.45, 17.0, 9.0);
		path.curveTo(17.0, 9.55, 16.55, 10.0, 16.0, 10.0);
		path.lineTo(10.000000, 10.000000);
		path.lineTo(10.000000, 16.000000);
		path.curveTo(10.0, 16.55, 9.55, 17.0, 9.0, 17.0);
		path.closePath();
		g.setPaint(enabled ? color : disabledIconColor);
		g.fill(path);
		// Puts back the transform saved at the start, so the scale does not stay on g.
		g.setTransform(transformStack.pop());
	}

}
