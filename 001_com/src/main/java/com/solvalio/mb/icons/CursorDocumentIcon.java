/*
 * Paints a document with a cursor as three filled shapes on a 40-unit design grid, scaled by 25.6
 * so a coordinate of 40 lands at 1024 in the caller's space. Five short strokes around the cursor
 * tip use the accent `color`. The page frame and the arrow use `baseIconColor`. When `enabled` is
 * false every shape uses `disabledIconColor` instead. The caller's transform is saved first and
 * restored last, so the scale does not carry into later painting.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CursorDocumentIcon extends BaseIcon {

	/**
	 * Only stores the size in the inherited field; paintGlyph never reads it.
	 */
	public CursorDocumentIcon(int size) {
		super();
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {

		LinkedList<AffineTransform> saveTransforms = new LinkedList<AffineTransform>();
		saveTransforms.push(g2d.getTransform());

		// A 25.6 scale turns design units into the caller's units: the frame's outer edge at 37
		// lands at 947.2.
		AffineTransform scaleTransform = new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f);
		g2d.transform(scaleTransform);

		// Five separate closed capsules, each a short rounded stroke, fanned around the cursor tip
		// at (19.72, 19.72).
		GeneralPath path = new GeneralPath();
		path.moveTo(13.0, 24.0);
		path.curveTo(12.74, 24.0, 12.49, 23.9, 12.29, 23.71);
		path.curveTo(11.9, 23.32, 11.9, 22.689999, 12.29, 22.3);
		path.lineTo(13.35, 21.24);
		path.curveTo(13.740001, 20.85, 14.370001, 20.85, 14.76, 21.24);
		path.curveTo(15.15, 21.63, 15.150001, 22.26, 14.76, 22.65);
		path.lineTo(13.700001, 23.71);
		path.curveTo(13.500001, 23.91, 13.250001, 24.0, 12.990001, 24.0);
		path.closePath();
		path.moveTo(12.5, 18.94);
		path.lineTo(11.0, 18.94);
		path.curveTo(10.45, 18.94, 10.0, 18.49, 10.0, 17.94);
		path.curveTo(10.0, 17.390001, 10.45, 16.94, 11.0, 16.94);
		path.lineTo(12.5, 16.94);
		path.curveTo(13.05, 16.94, 13.5, 17.390001, 13.5, 17.94);
		path.curveTo(13.5, 18.49, 13.05, 18.94, 12.5, 18.94);
		path.closePath();
		path.moveTo(22.0, 15.0);
		path.curveTo(21.74, 15.0, 21.49, 14.9, 21.29, 14.71);
		path.curveTo(20.900002, 14.32, 20.900002, 13.690001, 21.29, 13.3);
		path.lineTo(22.35, 12.24);
		path.curveTo(22.74, 11.849999, 23.37, 11.849999, 23.76, 12.24);
		path.curveTo(24.15, 12.63, 24.15, 13.26, 23.76, 13.65);
		path.lineTo(22.7, 14.709999);
		path.curveTo(22.5, 14.909999, 22.25, 14.999999, 21.990002, 14.999999);
		path.closePath();
		path.moveTo(14.06, 15.0);
		path.curveTo(13.8, 15.0, 13.55, 14.9, 13.35, 14.71);
		path.lineTo(12.290001, 13.65);
		path.curveTo(11.900001, 13.259999, 11.900001, 12.629999, 12.290001, 12.24);
		path.curveTo(12.680001, 11.85, 13.310001, 11.849999, 13.700001, 12.24);
		path.lineTo(14.76, 13.299999);
		path.curveTo(15.150001, 13.69, 15.150001, 14.32, 14.76, 14.709999);
		path.curveTo(14.56, 14.909999, 14.31, 14.999999, 14.05, 14.999999);
		path.closePath();
		path.moveTo(18.0, 13.44);
		path.curveTo(17.45, 13.44, 17.0, 12.99, 17.0, 12.44);
		path.lineTo(17.0, 10.94);
		path.curveTo(17.0, 10.389999, 17.45, 9.94, 18.0, 9.94);
		path.curveTo(18.55, 9.94, 19.0, 10.389999, 19.0, 10.94);
		path.lineTo(19.0, 12.44);
		path.curveTo(19.0, 12.99, 18.55, 13.44, 18.0, 13.44);
		path.closePath();

		g2d.setPaint(enabled ? color : disabledIconColor);

		g2d.fill(path);

		// A single outline runs around the outside of a 2-unit page border and back along its
		// inside. It stops at x = 18 on the bottom and y = 19 on the right, which leaves the
		// lower-right corner open where the arrow sits.
		GeneralPath path1 = new GeneralPath();
		path1.moveTo(18.0, 37.0);
		path1.lineTo(6.0, 37.0);
		path1.curveTo(4.35, 37.0, 3.0, 35.65, 3.0, 34.0);
		path1.lineTo(3.0, 6.0);
		path1.curveTo(3.0, 4.35, 4.35, 3.0, 6.0, 3.0);
		path1.lineTo(34.0, 3.0);
		path1.curveTo(35.65, 3.0, 37.0, 4.35, 37.0, 6.0);
		path1.lineTo(37.0, 19.0);
		path1.lineTo(35.0, 19.0);
		path1.lineTo(35.0, 6.0);
		path1.curveTo(35.0, 5.45, 34.55, 5.0, 34.0, 5.0);
		path1.lineTo(6.0, 5.0);
		path1.curveTo(5.45, 5.0, 5.0, 5.45, 5.0, 6.0);
		path1.lineTo(5.0, 34.0);
		path1.curveTo(5.0, 34.55, 5.45, 35.0, 6.0, 35.0);
		path1.lineTo(18.0, 35.0);
		path1.lineTo(18.0, 37.0);
		path1.closePath();

		// This paint is still set when path2 is filled, so the arrow takes the frame colour; a new
		// setPaint before path2 would change only the arrow.
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);

		g2d.fill(path1);

		// The inner subpath winds opposite to the outer one (their shoelace areas have opposite
		// signs). Under GeneralPath's default non-zero rule it is therefore cut out, and the arrow
		// shows as an outline; reversing either subpath would fill it solid.
		GeneralPath path2 = new GeneralPath();
		path2.moveTo(19.72, 19.72);
		path2.lineTo(35.53, 25.77);
		path2.lineTo(30.039999, 27.95);
		path2.curveTo(29.089998, 28.33, 28.329998, 29.09, 27.949999, 30.04);
		path2.lineTo(25.769999, 35.53);
		path2.lineTo(19.719997, 19.719997);
		path2.lineTo(19.719997, 19.719997);
		path2.closePath();
		path2.moveTo(19.24, 17.52);
		path2.curveTo(18.1, 17.52, 17.18, 18.69, 17.63, 19.87);
		path2.lineTo(24.14, 36.89);
		path2.curveTo(24.42, 37.63, 25.09, 38.0, 25.76, 38.0);
		path2.curveTo(26.43, 38.0, 27.08, 37.64, 27.37, 36.91);
		path2.lineTo(29.810001, 30.779999);
		path2.curveTo(29.990002, 30.339998, 30.340002, 29.989998, 30.78, 29.81);
		path2.lineTo(36.91, 27.369999);
		path2.curveTo(38.37, 26.789999, 38.36, 24.71, 36.89, 24.15);
		path2.lineTo(19.869999, 17.64);
		path2.curveTo(19.66, 17.56, 19.449999, 17.519999, 19.24, 17.519999);
		path2.lineTo(19.24, 17.519999);
		path2.closePath();

		g2d.fill(path2);

		g2d.setTransform(saveTransforms.pop());
	}

}
