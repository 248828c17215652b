/*
 * Draws a wide rounded-rectangle frame with two chevrons inside, one pointing left and one
 * pointing right. paintGlyph scales a 40-unit grid, fills a single path and restores the caller's
 * transform. isEnabled is never read, so the glyph is painted in baseIconColor in either state.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FrameArrowsIcon extends BaseIcon {

	public FrameArrowsIcon(int size) {
		super();
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D ig, boolean isEnabled) {
		LinkedList<AffineTransform> s = new LinkedList<AffineTransform>();
		s.push(ig.getTransform());

		AffineTransform transform = new AffineTransform();
		float scaleBy = 25.6f;
		// Coordinates run from 2 to 38, so 25.6 maps the 40-unit grid to 1024 units.
		transform.scale(scaleBy, scaleBy);

		ig.transform(transform);

		new GeneralPath();
		GeneralPath shape = new GeneralPath();
		shape.moveTo(5.0, 30.0);
		shape.curveTo(3.35, 30.0, 2.0, 28.65, 2.0, 27.0);
		shape.lineTo(2.0, 13.0);
		shape.curveTo(2.0, 11.35, 3.35, 10.0, 5.0, 10.0);
		shape.lineTo(35.0, 10.0);
		shape.curveTo(36.65, 10.0, 38.0, 11.35, 38.0, 13.0);
		shape.lineTo(38.0, 27.0);
		shape.curveTo(38.0, 28.65, 36.65, 30.0, 35.0, 30.0);
		shape.closePath();
		// This inner rectangle is wound against the outer one, so the non-zero rule cuts it out.
		// That leaves a 2-unit border spanning x 2 to 38 and y 10 to 30.
		shape.moveTo(36.0, 13.0);
		shape.curveTo(36.0, 12.45, 35.55, 12.0, 35.0, 12.0);
		shape.lineTo(5.0, 12.0);
		shape.curveTo(4.45, 12.0, 4.0, 12.45, 4.0, 13.0);
		shape.lineTo(4.0, 27.0);
		shape.curveTo(4.0, 27.55, 4.45, 28.0, 5.0, 28.0);
		shape.lineTo(35.0, 28.0);
		shape.curveTo(35.55, 28.0, 36.0, 27.55, 36.0, 27.0);
		shape.closePath();
		// This is the right-pointing chevron, with its tip near x = 29. The left-pointing one that
		// follows has its tip near x = 11, and both are centred on y ≈ 20.
		shape.moveTo(24.71, 24.71);
		shape.lineTo(23.3, 23.3);
		shape.lineTo(26.59, 20.01);
		shape.lineTo(23.3, 16.72);
		shape.lineTo(24.71, 15.3);
		shape.lineTo(28.71, 19.3);
		shape.curveTo(29.1, 19.7, 29.1, 20.33, 28.71, 20.72);
		shape.closePath();
		shape.moveTo(15.29, 24.71);
		shape.lineTo(11.29, 20.71);
		shape.curveTo(10.9, 20.32, 10.9, 19.69, 11.29, 19.3);
		shape.lineTo(15.29, 15.3);
		shape.lineTo(16.7, 16.71);
		shape.lineTo(13.41, 20.0);
		shape.lineTo(16.7, 23.29);
		shape.closePath();
		ig.setPaint(baseIconColor);
		ig.fill(shape);

		ig.setTransform(s.pop());

	}

}
