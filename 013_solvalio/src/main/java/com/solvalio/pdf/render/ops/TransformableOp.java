package com.solvalio.pdf.render.ops;

import java.awt.geom.AffineTransform;

/**
 * An operation of the content list that can be moved, scaled or turned in place.
 */
public abstract class TransformableOp extends PaintOp {

	/**
	 * Applies the transform to what the operation draws.
	 */
	public abstract void transform(AffineTransform at);
}
