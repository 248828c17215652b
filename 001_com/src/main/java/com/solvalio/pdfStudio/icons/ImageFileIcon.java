/*
 * Paints a framed picture next to a column of three small boxes, with an arrow pointing from the
 * frame toward the boxes. All of it is drawn on a fixed coordinate grid scaled by 25.6. The frame
 * and its contents are filled in baseIconColor. The boxes and the arrow share color, which is set
 * once before the boxes. When not enabled, every part uses disabledIconColor. The caller's
 * transform is saved first and restored last.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;

public class ImageFileIcon extends BaseIcon {
	/**
	 * Stores only the inherited size; the colors are inherited fields used unchanged.
	 */
	public ImageFileIcon(int size) {
		this.size = size;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		// Holds just the caller's transform so it can be put back after the scaled drawing.
		LinkedList<AffineTransform> xfStack = new LinkedList<AffineTransform>();
		xfStack.push(g2d.getTransform());
		// Multiplies every coordinate by 25.6 with no offset, so the frame's left edge at x 2.0
		// lands at 51.2 and the box column's right edge at x 38.0 lands at 972.8.
		g2d.transform(new AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));

		// The first contour traces the frame band (x 2 to 23, y 9.5 to 30.5, 2 units thick) and
		// the peaked line inside it as one outline. The frame's bottom stops at x 13.5 and its
		// right side stops at y 22, which leaves the lower right corner open where the arrow sits.
		GeneralPath baseFill = new GeneralPath();
		baseFill.moveTo(4.189453f, 9.5f);
		baseFill.curveTo(2.9794567f, 9.5f, 2.0f, 10.479456f, 2.0f, 11.689453f);
		baseFill.lineTo(2.0f, 28.320312f);
		baseFill.curveTo(2.0f, 29.53031f, 2.9794567f, 30.509766f, 4.189453f, 30.509766f);
		baseFill.lineTo(13.503906f, 30.509766f);
		baseFill.lineTo(13.503906f, 28.509766f);
		baseFill.lineTo(7.2089844f, 28.509766f);
		baseFill.lineTo(7.220703f, 28.5f);
		baseFill.lineTo(13.820312f, 21.009766f);
		baseFill.curveTo(13.8603115f, 20.959766f, 13.909222f, 20.949215f, 13.949219f, 20.949215f);
		baseFill.lineTo(13.970698f, 20.949215f);
		baseFill.lineTo(14.039059f, 20.949215f);
		baseFill.lineTo(17.535152f, 24.654293f);
		baseFill.lineTo(18.943356f, 23.24609f);
		baseFill.lineTo(15.439449f, 19.539059f);
		baseFill.curveTo(14.999453f, 19.139063f, 14.429838f, 18.9307f, 13.839841f, 18.9707f);
		baseFill.curveTo(13.2398405f, 19.0007f, 12.700541f, 19.260935f, 12.310544f, 19.710934f);
		baseFill.lineTo(4.548828f, 28.519531f);
		baseFill.lineTo(4.189453f, 28.519531f);
		baseFill.curveTo(4.089453f, 28.519531f, 4.0f, 28.430079f, 4.0f, 28.330078f);
		baseFill.lineTo(4.0f, 11.699219f);
		baseFill.curveTo(4.0f, 11.599218f, 4.089453f, 11.509766f, 4.189453f, 11.509766f);
		baseFill.lineTo(11.910156f, 11.509766f);
		baseFill.lineTo(20.820312f, 11.570315f);
		baseFill.curveTo(20.920313f, 11.570315f, 21.0f, 11.659765f, 21.0f, 11.759769f);
		baseFill.lineTo(21.0f, 22.0f);
		baseFill.lineTo(23.009766f, 22.0f);
		baseFill.lineTo(23.009766f, 11.75f);
		baseFill.curveTo(23.009766f, 10.540003f, 22.02984f, 9.560547f, 20.839844f, 9.560547f);
		baseFill.lineTo(11.919922f, 9.5f);
		baseFill.closePath();
		// Outer circle of the small ring, centred near (8.06, 15.57) with a radius of about 3.07.
		baseFill.moveTo(8.060547f, 12.5f);
		baseFill.curveTo(6.370552f, 12.5f, 4.9902344f, 13.880318f, 4.9902344f, 15.5703125f);
		baseFill.curveTo(4.9902344f, 17.26031f, 6.370552f, 18.640625f, 8.060547f, 18.640625f);
		baseFill.curveTo(9.750542f, 18.640625f, 11.128906f, 17.26031f, 11.128906f, 15.5703125f);
		baseFill.curveTo(11.128906f, 13.880318f, 9.750542f, 12.5f, 8.060547f, 12.5f);
		baseFill.closePath();
		// Inner circle, radius about 1.07. It winds opposite to the outer circle, so the non-zero
		// fill leaves a ring rather than a disc.
		baseFill.moveTo(8.060547f, 14.5f);
		baseFill.curveTo(8.650545f, 14.5f, 9.128906f, 14.980315f, 9.128906f, 15.5703125f);
		baseFill.curveTo(9.128906f, 16.160313f, 8.650545f, 16.640625f, 8.060547f, 16.640625f);
		baseFill.curveTo(7.4705486f, 16.640625f, 6.9902344f, 16.160313f, 6.9902344f, 15.5703125f);
		baseFill.curveTo(6.9902344f, 14.980315f, 7.4705486f, 14.5f, 8.060547f, 14.5f);
		baseFill.closePath();
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(baseFill);

		// Three rounded 8 by 10 boxes stacked at x 30 to 38 (y 2 to 12, 15 to 25 and 28 to 38).
		// Each is an outer contour followed by a reversed 4 by 6 inner rectangle, so each fills as
		// a 2-unit band.
		GeneralPath boxPath = new GeneralPath();
		boxPath.moveTo(36.0f, 12.0f);
		boxPath.lineTo(32.0f, 12.0f);
		boxPath.curveTo(30.9f, 12.0f, 30.0f, 11.1f, 30.0f, 10.0f);
		boxPath.lineTo(30.0f, 4.0f);
		boxPath.curveTo(30.0f, 2.9f, 30.9f, 2.0f, 32.0f, 2.0f);
		boxPath.lineTo(36.0f, 2.0f);
		boxPath.curveTo(37.1f, 2.0f, 38.0f, 2.9f, 38.0f, 4.0f);
		boxPath.lineTo(38.0f, 10.0f);
		boxPath.curveTo(38.0f, 11.1f, 37.1f, 12.0f, 36.0f, 12.0f);
		boxPath.closePath();
		boxPath.moveTo(32.0f, 4.0f);
		boxPath.lineTo(32.0f, 10.0f);
		boxPath.lineTo(36.0f, 10.0f);
		boxPath.lineTo(36.0f, 4.0f);
		boxPath.closePath();
		boxPath.moveTo(36.0f, 38.0f);
		boxPath.lineTo(32.0f, 38.0f);
		boxPath.curveTo(30.9f, 38.0f, 30.0f, 37.1f, 30.0f, 36.0f);
		boxPath.lineTo(30.0f, 30.0f);
		boxPath.curveTo(30.0f, 28.9f, 30.9f, 28.0f, 32.0f, 28.0f);
		boxPath.lineTo(36.0f, 28.0f);
		boxPath.curveTo(37.1f, 28.0f, 38.0f, 28.9f, 38.0f, 30.0f);
		boxPath.lineTo(38.0f, 36.0f);
		boxPath.curveTo(38.0f, 37.1f, 37.1f, 38.0f, 36.0f, 38.0f);
		boxPath.closePath();
		boxPath.moveTo(32.0f, 30.0f);
		boxPath.lineTo(32.0f, 36.0f);
		boxPath.lineTo(36.0f, 36.0f);
		boxPath.lineTo(36.0f, 30.0f);
		boxPath.closePath();
		boxPath.moveTo(36.0f, 25.0f);
		boxPath.lineTo(32.0f, 25.0f);
		boxPath.curveTo(30.9f, 25.0f, 30.0f, 24.1f, 30.0f, 23.0f);
		boxPath.lineTo(30.0f, 17.0f);
		boxPath.curveTo(30.0f, 15.9f, 30.9f, 15.0f, 32.0f, 15.0f);
		boxPath.lineTo(36.0f, 15.0f);
		boxPath.curveTo(37.1f, 15.0f, 38.0f, 15.9f, 38.0f, 17.0f);
		boxPath.lineTo(38.0f, 23.0f);
		boxPath.curveTo(38.0f, 24.1f, 37.1f, 25.0f, 36.0f, 25.0f);
		boxPath.closePath();
		boxPath.moveTo(32.0f, 17.0f);
		boxPath.lineTo(32.0f, 23.0f);
		boxPath.lineTo(36.0f, 23.0f);
		boxPath.lineTo(36.0f, 17.0f);
		boxPath.closePath();
		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(boxPath);

		// drawn with the paint set for the boxes
		GeneralPath arrowPath = new GeneralPath();
		// The arrow shaft is 2 units thick (y 28.5 to 30.5) and starts at x 15.5, just right of
		// where the frame's bottom edge stops at 13.5. Its tip is near x 26.5, about 3.5 units
		// short of the box column.
		arrowPath.moveTo(26.21875f, 28.8036f);
		arrowPath.lineTo(22.21875f, 24.8036f);
		arrowPath.lineTo(20.79875f, 26.2136f);
		arrowPath.lineTo(23.09875f, 28.503601f);
		arrowPath.lineTo(15.508749f, 28.503601f);
		arrowPath.lineTo(15.508749f, 30.503601f);
		arrowPath.lineTo(23.09875f, 30.503601f);
		arrowPath.lineTo(20.79875f, 32.8036f);
		arrowPath.lineTo(22.21875f, 34.2136f);
		arrowPath.lineTo(26.21875f, 30.2136f);
		arrowPath.curveTo(26.60875f, 29.8236f, 26.60875f, 29.1936f, 26.21875f, 28.8036f);
		arrowPath.closePath();
		g2d.fill(arrowPath);

		// Restores the caller's transform so the 25.6 scale does not affect later drawing.
		g2d.setTransform(xfStack.pop());
	}
}
