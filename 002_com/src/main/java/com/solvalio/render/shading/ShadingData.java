package com.solvalio.render.shading;

import com.solvalio.pdf.render.RenderContext;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

/**
 * A shading as the sh operator paints it: over the whole current clip, cut to the shading's BBox
 * when it has one.
 */
public class ShadingData {

	private ShadingPaint paint;
	private Shape bbox;

	ShadingData(ShadingPaint paint, Shape bbox) {
		this.paint = paint;
		this.bbox = bbox;
	}

	public ShadingPaint getPaint() {
		return paint;
	}

	public void paint(RenderContext canvas) {
		canvas.save();
		if (bbox != null) {
			canvas.graphics.clip(bbox);
		}
		Shape area = canvas.graphics.getClip();
		if (area == null) {
			Rectangle device = canvas.graphics.getDeviceConfiguration().getBounds();
			try {
				area = canvas.graphics.getTransform().createInverse().createTransformedShape(device);
			} catch (NoninvertibleTransformException e) {
				area = null;
			}
		}
		if (area != null) {
			canvas.setFillPaint(paint);
			canvas.fill(area);
		}
		canvas.restore();
	}
}
