/*
 * Paints a document icon as filled vector paths: a front sheet with a folded top-right corner and
 * the outlines of two sheets stacked behind it. paintGlyph saves the caller's transform and scales
 * path units by 25.6. It fills the back sheets in baseIconColor and the front sheet in color, or
 * everything in disabledIconColor when not enabled, then restores the transform. The colors and
 * size come from BaseIcon.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class DocumentIcon extends BaseIcon {
	
	/**
	 * Only records the size in the inherited field; paintGlyph never reads it and draws in fixed
	 * path units.
	 */
	public DocumentIcon(int size) {
		this.size = size;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean isenabled) {
		// Holds the caller's transform so that the pop at the end hands the Graphics2D back with
		// the transform it arrived with.
		LinkedList<AffineTransform> atstack = new LinkedList<AffineTransform>();
		atstack.push(g2d.getTransform());

		// transform concatenates with the current transform instead of replacing it, so the
		// caller's translation or scale still applies: path point (20, 20) becomes (512, 512)
		// before that.
		g2d.transform(new AffineTransform(25.600000f, 0.000000f, 0.000000f, 25.600000f, 0.0f, 0.0f));
		
		GeneralPath p = new GeneralPath();
		p.moveTo(31.0, 15.35);
		p.lineTo(31.0, 15.820001);
		p.lineTo(30.91, 15.7300005);
		p.curveTo(30.91, 15.7300005, 30.92, 15.700001, 30.93, 15.690001);
		p.curveTo(30.98, 15.580001, 31.0, 15.460001, 31.0, 15.35);
		p.closePath();
		// This paint stays in force for the next three fills as well; only the final front-sheet
		// fill switches to color.
		g2d.setPaint(isenabled ? baseIconColor : disabledIconColor);
		g2d.fill(p);
		
		// The two back sheets, each 6 units right and 4 down from the one in front: bottom edges
		// at y 30, 34 and 38, left edges at x 3, 9 and 15.
		p = new GeneralPath();
		p.moveTo(36.7, 18.6);
		p.lineTo(28.18, 10.280001);
		p.curveTo(27.99, 10.090001, 27.74, 10.000001, 27.48, 10.000001);
		p.lineTo(25.99, 10.000001);
		p.lineTo(22.18, 6.2800007);
		p.curveTo(21.99, 6.0900006, 21.74, 6.0000005, 21.48, 6.0000005);
		p.lineTo(20.0, 6.0000005);
		p.lineTo(24.18, 10.08);
		p.lineTo(24.7, 10.59);
		p.curveTo(24.91, 10.79, 25.01, 11.07, 25.0, 11.35);
		p.lineTo(25.0, 11.820001);
		p.lineTo(25.18, 12.000001);
		p.lineTo(27.55, 14.310001);
		p.lineTo(25.0, 14.310001);
		p.lineTo(25.0, 16.310001);
		p.lineTo(29.0, 16.310001);
		p.lineTo(29.0, 31.140001);
		p.curveTo(29.0, 31.61, 28.6, 32.0, 28.1, 32.0);
		p.lineTo(11.9, 32.0);
		p.curveTo(11.4, 32.0, 11.0, 31.61, 11.0, 31.14);
		p.lineTo(11.0, 30.0);
		p.lineTo(9.0, 30.0);
		p.lineTo(9.0, 31.14);
		p.curveTo(9.0, 32.72, 10.3, 34.0, 11.9, 34.0);
		p.lineTo(15.0, 34.0);
		p.lineTo(15.0, 35.14);
		p.curveTo(15.0, 36.72, 16.3, 38.0, 17.9, 38.0);
		p.lineTo(34.1, 38.0);
		p.curveTo(35.699997, 38.0, 37.0, 36.72, 37.0, 35.14);
		p.lineTo(37.0, 19.349998);
		p.curveTo(37.01, 19.069998, 36.9, 18.8, 36.7, 18.599998);
		p.closePath();
		p.moveTo(30.93, 15.69);
		p.curveTo(30.98, 15.58, 31.0, 15.46, 31.0, 15.349999);
		p.lineTo(31.0, 15.82);
		p.lineTo(33.55, 18.31);
		p.lineTo(31.0, 18.31);
		p.lineTo(31.0, 15.82);
		p.lineTo(30.91, 15.73);
		p.curveTo(30.91, 15.73, 30.92, 15.7, 30.93, 15.69);
		p.closePath();
		p.moveTo(35.0, 35.14);
		p.curveTo(35.0, 35.61, 34.6, 36.0, 34.1, 36.0);
		p.lineTo(17.899998, 36.0);
		p.curveTo(17.399998, 36.0, 16.999998, 35.61, 16.999998, 35.14);
		p.lineTo(16.999998, 34.0);
		p.lineTo(28.099998, 34.0);
		p.curveTo(29.699999, 34.0, 30.999998, 32.72, 30.999998, 31.14);
		p.lineTo(30.999998, 20.31);
		p.lineTo(35.0, 20.31);
		p.lineTo(35.0, 35.14);
		p.closePath();
		g2d.fill(p);
		
		// Small triangle with corners (23.68, 12), (23.68, 10.54) and (25.18, 12), beside the
		// front sheet's right edge at x 25.
		p = new GeneralPath();
		p.moveTo(25.18, 12.0);
		p.lineTo(23.68, 12.0);
		p.lineTo(23.68, 10.54);
		p.lineTo(25.18, 12.0);
		p.closePath();
		g2d.fill(p);
		
		p = new GeneralPath();
		p.moveTo(31.0, 15.35);
		p.lineTo(31.0, 15.820001);
		p.lineTo(30.91, 15.7300005);
		p.curveTo(30.91, 15.7300005, 30.92, 15.700001, 30.93, 15.690001);
		p.curveTo(30.98, 15.580001, 31.0, 15.460001, 31.0, 15.35);
		p.closePath();
		g2d.fill(p);

		// Front sheet. The inner body subpath winds opposite to the outer edge, so GeneralPath's
		// default non-zero rule cuts it out and leaves a 2-unit border: x 3 outside, x 5 inside.
		// The fold triangle lies in the remaining filled corner and is also wound the other way,
		// so the fold shows as an outline.
		p = new GeneralPath();
		p.moveTo(24.7, 10.59);
		p.lineTo(24.18, 10.08);
		p.lineTo(20.0, 6.0);
		p.lineTo(16.18, 2.28);
		p.curveTo(15.990001, 2.1, 15.690001, 2.02, 15.47, 2.0);
		p.lineTo(5.9, 2.0);
		p.curveTo(4.3, 2.0, 3.0, 3.28, 3.0, 4.85);
		p.lineTo(3.0, 27.140001);
		p.curveTo(3.0, 28.720001, 4.3, 30.000002, 5.9, 30.000002);
		p.lineTo(22.1, 30.000002);
		p.curveTo(23.7, 30.000002, 25.0, 28.720001, 25.0, 27.140001);
		p.lineTo(25.0, 11.350001);
		p.curveTo(25.01, 11.070002, 24.91, 10.790001, 24.7, 10.590001);
		p.closePath();
		p.moveTo(16.48, 5.37);
		p.lineTo(21.539999, 10.309999);
		p.lineTo(17.38, 10.309999);
		p.curveTo(16.88, 10.309999, 16.48, 9.919999, 16.48, 9.45);
		p.lineTo(16.48, 5.37);
		p.closePath();
		p.moveTo(23.0, 27.14);
		p.curveTo(23.0, 27.609999, 22.6, 28.0, 22.1, 28.0);
		p.lineTo(5.9, 28.0);
		p.curveTo(5.4, 28.0, 5.0, 27.61, 5.0, 27.14);
		p.lineTo(5.0, 4.85);
		p.curveTo(5.0, 4.38, 5.4, 4.0, 5.9, 4.0);
		p.lineTo(14.48, 4.0);
		p.lineTo(14.48, 9.45);
		p.curveTo(14.48, 11.03, 15.78, 12.309999, 17.38, 12.309999);
		p.lineTo(23.0, 12.309999);
		p.lineTo(23.0, 27.14);
		p.closePath();
		
		g2d.setPaint(isenabled ? color : disabledIconColor);
		g2d.fill(p);
		
		// Only the transform is restored; the paint is left at its last value.
		g2d.setTransform(atstack.pop());
	}
	
}
