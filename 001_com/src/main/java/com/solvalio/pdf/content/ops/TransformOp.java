/*
 * Holds an affine matrix and writes it as a cm operator; the constructor and the getter each copy
 * it, so callers changing their matrix never alter what gets written.
 */
package com.solvalio.pdf.content.ops;

import com.solvalio.pdf.objects.ContentStream;

import java.awt.geom.AffineTransform;

/**
 * cm: concatenates a matrix to the current transformation matrix.
 */
public class TransformOp implements ContentOp {

	private final AffineTransform transform;

	public TransformOp(AffineTransform transform) {
		this.transform = new AffineTransform(transform);
	}

	public AffineTransform getTransform() {
		return new AffineTransform(transform);
	}

	@Override
	public void write(ContentStream out) {
		out.appendTransform(transform, "cm"); //$NON-NLS-1$
	}
}
