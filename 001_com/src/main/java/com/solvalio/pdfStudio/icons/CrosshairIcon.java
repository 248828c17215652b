/*
 * Draws a crosshair glyph: a ring with tick marks crossing it on all four sides, and four
 * quarter-disc pieces inside that are split by a cross-shaped gap two units wide. paintGlyph saves
 * the caller's transform and scales a drawing grid of about 40 units. It fills the ring in
 * baseIconColor and the quarters in color, using disabledIconColor for both when isEnabled is
 * false, then restores the transform.
 */
package com.solvalio.pdfStudio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CrosshairIcon extends BaseIcon {

	public CrosshairIcon(int size) {
		super();
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D ig, boolean isEnabled) {
		// The incoming transform is pushed here and popped at the end, so the scale below does not
		// carry over into whatever the caller paints next.
		LinkedList<AffineTransform> s = new LinkedList<AffineTransform>();
		s.push(ig.getTransform());

		AffineTransform transform = new AffineTransform();
		// Path coordinates run from 1 to 39, so a factor of 25.6 maps the 40-unit grid to 1024
		// units of the caller's space.
		transform.scale(25.6f, 25.6f);

		ig.transform(transform);

		GeneralPath shape3 = new GeneralPath();
		shape3.moveTo(21.0, 39.0);
		shape3.lineTo(19.0, 39.0);
		shape3.lineTo(19.0, 36.97);
		shape3.curveTo(10.42, 36.47, 3.5299997f, 29.580001f, 3.0299997f, 21.0f);
		shape3.lineTo(1.0, 21.0);
		shape3.lineTo(1.0, 19.0);
		shape3.lineTo(3.03, 19.0);
		shape3.curveTo(3.53, 10.42, 10.42, 3.5299997f, 19.0, 3.0299997f);
		shape3.lineTo(19.0, 1.0);
		shape3.lineTo(21.0, 1.0);
		shape3.lineTo(21.0, 3.03);
		shape3.curveTo(29.58, 3.53, 36.47, 10.42, 36.97, 19.0);
		shape3.lineTo(39.0, 19.0);
		shape3.lineTo(39.0, 21.0);
		shape3.lineTo(36.97, 21.0);
		shape3.curveTo(36.47, 29.58, 29.580002f, 36.47, 21.0, 36.97);
		shape3.lineTo(21.0, 39.0);
		shape3.closePath();
		// This inner subpath is wound the opposite way to the outer one, so GeneralPath's default
		// non-zero rule cuts it out as a hole. The ring is the band between the outer curve (3.03
		// to 36.97) and this one (5.03 to 34.97), and the inner ticks reach in to 10 and 30.
		shape3.moveTo(19.0, 30.0);
		shape3.lineTo(21.0, 30.0f);
		shape3.lineTo(21.0, 34.97f);
		shape3.curveTo(28.48f, 34.48f, 34.47f, 28.480001f, 34.97f, 21.0f);
		shape3.lineTo(30.000002f, 21.0f);
		shape3.lineTo(30.000002f, 19.0f);
		shape3.lineTo(34.97f, 19.0f);
		shape3.curveTo(34.48f, 11.52f, 28.480001f, 5.5299997f, 21.0f, 5.0299997f);
		shape3.lineTo(21.0f, 10.0f);
		shape3.lineTo(19.0f, 10.0f);
		shape3.lineTo(19.0f, 5.03f);
		shape3.curveTo(11.52f, 5.5200005f, 5.5299997f, 11.52f, 5.0299997f, 19.0f);
		shape3.lineTo(10.0f, 19.0f);
		shape3.lineTo(10.0f, 21.0f);
		shape3.lineTo(5.03f, 21.0f);
		shape3.curveTo(5.5200005f, 28.48f, 11.52f, 34.47f, 19.0f, 34.97f);
		shape3.lineTo(19.0f, 30.000002f);
		shape3.closePath();
		ig.setPaint(isEnabled ? baseIconColor : disabledIconColor);
		ig.fill(shape3);

		// The top-left quarter stops at x = 19 and y = 19, while the other quarters start at 21 on
		// their shared sides, which leaves the 2-unit cross between them.
		GeneralPath shape2 = new GeneralPath();
		shape2.moveTo(19.0, 10.05);
		shape2.lineTo(19.0, 19.0);
		shape2.lineTo(10.05, 19.0);
		shape2.curveTo(10.52, 14.280001f, 14.280001f, 10.52f, 19.0, 10.05f);
		shape2.closePath();
		// Paint is set only here, so shape8, shape4 and shape5 are filled with it too.
		ig.setPaint(isEnabled ? color : disabledIconColor);
		ig.fill(shape2);

		GeneralPath shape8 = new GeneralPath();
		shape8.moveTo(29.95, 19.0);
		shape8.lineTo(21.0, 19.0);
		shape8.lineTo(21.0, 10.05);
		shape8.curveTo(25.72, 10.52, 29.48, 14.280001f, 29.95f, 19.0f);
		shape8.closePath();
		ig.fill(shape8);

		GeneralPath shape4 = new GeneralPath();
		shape4.moveTo(10.05, 21.0);
		shape4.lineTo(19.0, 21.0);
		shape4.lineTo(19.0, 29.95);
		shape4.curveTo(14.280001f, 29.480001f, 10.52f, 25.720001f, 10.05f, 21.0f);
		shape4.closePath();
		ig.fill(shape4);

		GeneralPath shape5 = new GeneralPath();
		shape5.moveTo(29.95, 21.0);
		shape5.curveTo(29.480001f, 25.72f, 25.720001f, 29.48f, 21.0f, 29.95f);
		shape5.lineTo(21.0f, 21.0f);
		shape5.lineTo(29.95f, 21.0f);
		shape5.closePath();
		ig.fill(shape5);

		ig.setTransform(s.pop());

	}

}
