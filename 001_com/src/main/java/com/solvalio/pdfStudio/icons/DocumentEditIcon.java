/*
 * Paints a page outline holding a T-shaped glyph, with a pencil laid across the page's open
 * top-right corner. The paint method saves the transform and applies the same 25.6 scale as
 * CommentsIcon. It fills page and glyph as one path in baseIconColor, fills the pencil in color,
 * and then restores the transform.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class DocumentEditIcon extends BaseIcon {
	public DocumentEditIcon(int iSize) {
		size = iSize;
	}

	/**
	 * Paint shapes.
	 * @param g graphics context
	 * @param bMono true to paint with the icon colors, false to paint with the disabled color
	 */
	@Override
	protected void paintGlyph(Graphics2D g, boolean bMono) {
		LinkedList<AffineTransform> aff = new LinkedList<AffineTransform>();
		aff.push(g.getTransform());

		AffineTransform xform = new AffineTransform(800f / 31.25f, 0f / 31.25f,
				0f / 31.25f, 800f / 31.25f, 0f, 0f);
		g.transform(xform);

		GeneralPath shape = new GeneralPath();
		shape.moveTo(33.06f, 38.05f);
		shape.lineTo(4.95f, 38.05f);
		shape.curveTo(3.3f, 38.05f, 1.95f, 36.7f, 1.95f, 35.05f);
		shape.lineTo(1.95f, 6.94f);
		shape.curveTo(1.95f, 5.29f, 3.3f, 3.94f, 4.95f, 3.94f);
		// The top edge stops at x = 18 and the right edge starts only at y = 22, leaving the
		// corner free for the pencil (about x 22 to 38, y 2 to 18). The page is therefore one
		// closed loop that runs out along the outer edge and back along the inner edge 2 units in.
		shape.lineTo(18f, 3.94f);
		shape.lineTo(18f, 5.94f);
		shape.lineTo(4.95f, 5.94f);
		shape.curveTo(4.4f, 5.94f, 3.95f, 6.389999999999999f, 3.95f, 6.94f);
		shape.lineTo(3.95f, 35.05f);
		shape.curveTo(3.95f, 35.6f, 4.4f, 36.05f, 4.95f, 36.05f);
		shape.lineTo(33.06f, 36.05f);
		shape.curveTo(33.61f, 36.05f, 34.06f, 35.6f, 34.06f, 35.05f);
		shape.lineTo(34.06f, 22f);
		shape.lineTo(36.06f, 22f);
		shape.lineTo(36.06f, 35.05f);
		shape.curveTo(36.06f, 36.7f, 34.710000000000004f, 38.05f, 33.06f, 38.05f);
		shape.closePath();
		// Second subpath of the same shape: a T whose bar (y 19.21 to 23) has short downturned
		// ends, with a stem from x 12.5 to 14.5 and a foot at y 31 to 33.
		shape.moveTo(16.25f, 33f);
		shape.lineTo(10.75f, 33f);
		shape.lineTo(10.75f, 31f);
		shape.lineTo(12.5f, 31f);
		shape.lineTo(12.5f, 21.21f);
		shape.lineTo(10f, 21.21f);
		shape.curveTo(9.45f, 21.21f, 9f, 21.66f, 9f, 22.21f);
		shape.lineTo(9f, 23f);
		shape.lineTo(7f, 23f);
		shape.lineTo(7f, 22.21f);
		shape.curveTo(7f, 20.56f, 8.35f, 19.21f, 10f, 19.21f);
		shape.lineTo(17f, 19.21f);
		shape.curveTo(18.65f, 19.21f, 20f, 20.56f, 20f, 22.21f);
		shape.lineTo(20f, 23f);
		shape.lineTo(18f, 23f);
		shape.lineTo(18f, 22.21f);
		shape.curveTo(18f, 21.66f, 17.55f, 21.21f, 17f, 21.21f);
		shape.lineTo(14.5f, 21.21f);
		shape.lineTo(14.5f, 31f);
		shape.lineTo(16.25f, 31f);
		shape.lineTo(16.25f, 33f);
		shape.closePath();

		g.setPaint(bMono ? baseIconColor : disabledIconColor);
		g.fill(shape);

		// Pencil body from the tip near (24, 18) up to the cap near (35, 2), traced in one
		// direction.
		GeneralPath pen = new GeneralPath();
		pen.moveTo(24.05f, 18f);
		pen.curveTo(23.509999999999998f, 18f, 22.99f, 17.79f, 22.599999999999998f, 17.4f);
		pen.curveTo(22.119999999999997f, 16.92f, 21.909999999999997f, 16.23f, 22.04f, 15.559999999999999f);
		pen.lineTo(22.869999999999997f, 11.25f);
		pen.lineTo(31.57f, 2.54f);
		pen.curveTo(32.37f, 1.74f, 33.67f, 1.74f, 34.47f, 2.54f);
		pen.lineTo(37.46000000000001f, 5.529999999999999f);
		pen.curveTo(38.26000000000001f, 6.329999999999998f, 38.26000000000001f, 7.629999999999998f, 37.46000000000001f, 8.43f);
		pen.lineTo(28.750000000000007f, 17.14f);
		pen.lineTo(24.440000000000008f, 17.97f);
		pen.curveTo(24.310000000000006f, 18f, 24.180000000000007f, 18.010000000000005f, 24.050000000000004f, 18.010000000000005f);
		pen.closePath();
		pen.moveTo(28.27f, 16.21f);
		pen.lineTo(28.27f, 16.21f);
		pen.lineTo(28.27f, 16.21f);
		pen.closePath();
		// Runs opposite to the body, so the non-zero winding rule cuts this area out as the open
		// tip.
		pen.moveTo(24.71f, 12.219999999999999f);
		pen.lineTo(24.0f, 15.93f);
		pen.lineTo(26.04f, 15.61f);
		pen.lineTo(27.779999999999998f, 15.28f);
		pen.lineTo(33.85f, 9.21f);
		pen.lineTo(30.790000000000003f, 6.15f);
		pen.lineTo(24.720000000000002f, 12.220000000000002f);
		pen.closePath();
		// Also opposite to the body, so it becomes the gap between the cap and the rest of the
		// pencil.
		pen.moveTo(32.22f, 4.75f);
		pen.lineTo(35.269999999999996f, 7.8f);
		pen.lineTo(36.06f, 7.01f);
		pen.lineTo(33.07f, 3.95f);
		pen.lineTo(32.23f, 4.75f);
		pen.closePath();

		g.setPaint(bMono ? color : disabledIconColor);
		g.fill(pen);

		// Restores the caller's transform so later drawing on g is not scaled by 25.6.
		g.setTransform(aff.pop());
	}
}
