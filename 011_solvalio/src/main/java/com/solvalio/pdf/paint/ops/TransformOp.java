package com.solvalio.pdf.paint.ops;

import com.solvalio.pdf.render.RenderContext;
import com.solvalio.render.ops.Operation;

import java.awt.geom.AffineTransform;

/**
 * Concatenates a transform onto the drawing transform, such as the one placing an appearance in
 * its annotation rectangle.
 */
public class TransformOp extends Operation {

	private AffineTransform transform;

	public TransformOp(AffineTransform transform) {
		this.transform = new AffineTransform(transform);
	}

	@Override
	public void render(RenderContext canvas) {
		canvas.graphics.transform(transform);
	}
}
