/*
 * Paints a body shape between two curved arrows, either as drawn or mirrored left-to-right, as
 * chosen in the constructor. getCacheKey appends a suffix taken from the mirrored flag to the base
 * key, so two otherwise equal keys differ by variant. paintGlyph scales glyph units by 25.6 and
 * applies the mirror if set. It fills the body in baseIconColor and both arrows in color
 * (disabledIconColor when not enabled), then restores the caller's transform. The transform list
 * holds one or two entries depending on mirrored, which is why restoration reads its last element.
 */
package com.solvalio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class RotateIcon extends BaseIcon {
	/**
	 * Fixed at construction; it selects both the mirror step in paintGlyph and the cache-key
	 * suffix.
	 */
	private boolean mirrored = false;

	public RotateIcon(int iconSize, boolean mirror) {
		size = iconSize;
		mirrored = mirror;
	}

	@Override
	public String getCacheKey() {
		// For a base key K, this gives KCW when not mirrored and KCCW when mirrored.
		return super.getCacheKey() + (mirrored ? "CCW" : "CW");
	}

	@Override
	protected void paintGlyph(Graphics2D glr, boolean isEnabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();

		// save the original transform
		transforms.push(glr.getTransform());

		// 0.64 * 40 = 25.6, which maps the 0 to 40 glyph box onto 0 to 1024 in the caller's space;
		// it is applied before the mirror, so the mirror works in glyph units.
		AffineTransform scale = new AffineTransform(0.64f * 40, 0.0f, 0.0f,
				0.64f * 40, 0.0f, 0.0f);
		glr.transform(scale);

		// flip horizontally for the counter-clockwise variant
		if (mirrored) {
			// Scale(-1, 1) after translate(-40, 0) maps x to 40 - x, so x 0 becomes 40 and x 40
			// becomes 0 and the flipped glyph stays in the same box; for example, the upper-right
			// arrow tip at x 38.71 lands at 1.29.
			AffineTransform transform = AffineTransform.getScaleInstance(-1.0, 1.0);
			transform.translate(-40, 0);

			// Pushes the already scaled transform onto the front of the list; the caller's
			// original stays at the end, and that end element is the one read back when restoring.
			transforms.push(glr.getTransform());
			glr.transform(transform);
		}

		// draw the icon
		GeneralPath pth = new GeneralPath();
		// Body path with three subpaths: an outer contour, an inner contour, and a small triangle
		// spanning x 15.67 to 21.11 near y 13.29; GeneralPath fills them together under its
		// default non-zero winding rule, so the direction each contour is traced decides which
		// regions become holes.
		pth.moveTo(21.81f, 32.98f);
		pth.curveTo(21.01f, 32.98f, 20.26f, 32.67f, 19.689999f, 32.1f);
		pth.lineTo(7.989999f, 20.399998f);
		pth.curveTo(7.4199986f, 19.829998f, 7.1099987f, 19.079998f, 7.1099987f, 18.279999f);
		pth.curveTo(7.1099987f, 17.48f, 7.4199986f, 16.73f, 7.989999f, 16.16f);
		pth.lineTo(12.549999f, 11.6f);
		pth.curveTo(12.549999f, 11.6f, 12.619999f, 11.530001f, 12.669999f, 11.5f);
		pth.curveTo(12.669999f, 11.5f, 12.669999f, 11.5f, 12.669999f, 11.5f);
		pth.curveTo(12.669999f, 11.5f, 12.669999f, 11.5f, 12.669999f, 11.5f);
		pth.curveTo(12.669999f, 11.5f, 12.669999f, 11.5f, 12.669999f, 11.5f);
		pth.curveTo(12.669999f, 11.5f, 12.669999f, 11.5f, 12.669999f, 11.5f);
		pth.curveTo(12.669999f, 11.5f, 12.669999f, 11.5f, 12.669999f, 11.5f);
		pth.lineTo(12.669999f, 11.5f);
		pth.curveTo(12.669999f, 11.5f, 12.699999f, 11.48f, 12.719999f, 11.47f);
		pth.curveTo(12.719999f, 11.47f, 12.719999f, 11.47f, 12.719999f, 11.47f);
		pth.curveTo(12.719999f, 11.47f, 12.719999f, 11.47f, 12.719999f, 11.47f);
		pth.curveTo(12.719999f, 11.47f, 12.719999f, 11.47f, 12.719999f, 11.47f);
		pth.curveTo(12.719999f, 11.47f, 12.719999f, 11.47f, 12.719999f, 11.47f);
		pth.curveTo(12.719999f, 11.47f, 12.719999f, 11.47f, 12.719999f, 11.47f);
		pth.curveTo(12.869999f, 11.38f, 13.039999f, 11.320001f, 13.23f, 11.320001f);
		pth.lineTo(13.23f, 11.320001f);
		pth.curveTo(13.23f, 11.320001f, 13.23f, 11.320001f, 13.23f, 11.320001f);
		pth.lineTo(23.509998f, 11.320001f);
		pth.curveTo(23.689999f, 11.320001f, 23.859999f, 11.370001f, 24.009998f, 11.460001f);
		pth.lineTo(24.009998f, 11.460001f);
		pth.curveTo(24.009998f, 11.460001f, 24.009998f, 11.460001f, 24.009998f, 11.460001f);
		pth.curveTo(24.009998f, 11.460001f, 24.009998f, 11.460001f, 24.009998f, 11.460001f);
		pth.curveTo(24.009998f, 11.460001f, 24.009998f, 11.460001f, 24.009998f, 11.460001f);
		pth.curveTo(24.009998f, 11.460001f, 24.009998f, 11.460001f, 24.009998f, 11.460001f);
		pth.curveTo(24.029999f, 11.470001f, 24.059998f, 11.490001f, 24.079998f, 11.510001f);
		pth.curveTo(24.079998f, 11.510001f, 24.079998f, 11.510001f, 24.079998f, 11.510001f);
		pth.curveTo(24.079998f, 11.510001f, 24.079998f, 11.510001f, 24.079998f, 11.510001f);
		pth.lineTo(24.079998f, 11.510001f);
		pth.curveTo(24.079998f, 11.510001f, 24.079998f, 11.510001f, 24.079998f, 11.510001f);
		pth.lineTo(24.079998f, 11.510001f);
		pth.curveTo(24.079998f, 11.510001f, 24.149998f, 11.570002f, 24.189999f, 11.600001f);
		pth.lineTo(32.17f, 19.580002f);
		pth.curveTo(32.739998f, 20.150002f, 33.05f, 20.900002f, 33.05f, 21.7f);
		pth.curveTo(33.05f, 22.5f, 32.739998f, 23.25f, 32.17f, 23.82f);
		pth.lineTo(23.89f, 32.1f);
		pth.curveTo(23.32f, 32.67f, 22.57f, 32.98f, 21.77f, 32.98f);
		pth.closePath();
		pth.moveTo(13.26f, 13.71f);
		pth.lineTo(9.400001f, 17.57f);
		pth.curveTo(9.210001f, 17.76f, 9.110001f, 18.01f, 9.110001f, 18.279999f);
		pth.curveTo(9.110001f, 18.549997f, 9.210001f, 18.8f, 9.400001f, 18.989998f);
		pth.lineTo(21.1f, 30.689999f);
		pth.curveTo(21.48f, 31.069998f, 22.14f, 31.069998f, 22.51f, 30.689999f);
		pth.lineTo(30.79f, 22.41f);
		pth.curveTo(30.980001f, 22.22f, 31.080002f, 21.97f, 31.080002f, 21.7f);
		pth.curveTo(31.080002f, 21.430002f, 30.980001f, 21.18f, 30.79f, 20.990002f);
		pth.lineTo(23.51f, 13.710001f);
		pth.lineTo(19.94f, 17.28f);
		pth.curveTo(19.08f, 18.140001f, 17.68f, 18.140001f, 16.82f, 17.28f);
		pth.lineTo(13.25f, 13.710001f);
		pth.closePath();
		pth.moveTo(15.67f, 13.29f);
		pth.lineTo(18.24f, 15.86f);
		pth.curveTo(18.32f, 15.94f, 18.449999f, 15.94f, 18.539999f, 15.86f);
		pth.lineTo(21.109999f, 13.29f);
		pth.lineTo(15.679998f, 13.29f);
		pth.closePath();

		// The body uses the base colour, while both arrows below use color, so only the arrows
		// follow color.
		glr.setPaint(isEnabled ? baseIconColor : disabledIconColor);
		glr.fill(pth);

		// lower-left arrow
		pth = new GeneralPath();
		// Lower-left arrow: a rounded stroke running from around (16.15, 36 to 38) to an
		// upward-pointing arrowhead near (6, 25).
		pth.moveTo(16.15f, 36);
		pth.lineTo(16.15f, 38);
		pth.lineTo(12, 38);
		pth.curveTo(8.14f, 38, 5, 34.86f, 5, 31);
		pth.lineTo(5, 28.41f);
		pth.lineTo(2.71f, 30.71f);
		pth.lineTo(1.2900001f, 29.289999f);
		pth.lineTo(5.29f, 25.289999f);
		pth.curveTo(5.68f, 24.9f, 6.3199997f, 24.9f, 6.71f, 25.289999f);
		pth.lineTo(10.71f, 29.289999f);
		pth.lineTo(9.29f, 30.71f);
		pth.lineTo(7, 28.41f);
		pth.lineTo(7, 31);
		pth.curveTo(7, 33.76f, 9.24f, 36, 12, 36);
		pth.lineTo(16.15f, 36);
		pth.closePath();

		glr.setPaint(isEnabled ? color : disabledIconColor);
		glr.fill(pth);

		// upper-right arrow
		pth = new GeneralPath();
		// Upper-right arrow, which is the lower-left one turned half a turn about (20, 20); for
		// example, (1.29, 29.29) maps to (38.71, 10.71) and (16.15, 36) maps to (23.85, 4).
		pth.moveTo(38.71f, 10.71f);
		pth.lineTo(34.71f, 14.71f);
		pth.curveTo(34.51f, 14.9f, 34.26f, 15, 34, 15);
		pth.curveTo(33.74f, 15, 33.49f, 14.9f, 33.29f, 14.71f);
		pth.lineTo(29.29f, 10.71f);
		pth.lineTo(30.710001f, 9.29f);
		pth.lineTo(33, 11.59f);
		pth.lineTo(33, 9);
		pth.curveTo(33, 6.24f, 30.76f, 4, 28, 4);
		pth.lineTo(23.85f, 4);
		pth.lineTo(23.85f, 2);
		pth.lineTo(28, 2);
		pth.curveTo(31.86f, 2, 35, 5.1400003f, 35, 9);
		pth.lineTo(35, 11.59f);
		pth.lineTo(37.29f, 9.29f);
		pth.lineTo(38.71f, 10.71f);
		pth.closePath();

		// Reuses the paint set for the lower-left arrow; afterwards getLast restores the caller's
		// original transform, which drops both the scale and any mirror.
		glr.fill(pth);

		// restore the original transform
		glr.setTransform(transforms.getLast());
	}
}
