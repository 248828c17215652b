/*
 * Bounds of a shape's anchor after an affine transform, fixed at construction: the axis-aligned
 * box around the transformed frame, which rotation can enlarge.
 */
package com.solvalio.word.shape;

import org.apache.poi.ddf2.ShapeContainer;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class TransformedShapeBounds implements BoundsProvider {
	private Rectangle2D bounds;

	public TransformedShapeBounds(ShapeContainer shapeContainer, AffineTransform transform) {
		bounds = transform.createTransformedShape(shapeContainer.getAnchorFrame()).getBounds2D();
	}

	@Override
	public Rectangle2D getBounds() {
		return bounds;
	}
}
