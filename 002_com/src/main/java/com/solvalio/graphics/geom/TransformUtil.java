package com.solvalio.graphics.geom;

import java.awt.geom.AffineTransform;

/**
 * Helpers for affine transforms.
 */
public class TransformUtil {

	/**
	 * The product of two transforms, as a new transform: a point goes through second first, then
	 * through first. Neither argument is changed.
	 */
	public static AffineTransform multiply(AffineTransform first, AffineTransform second) {
		AffineTransform result = new AffineTransform(first);
		result.concatenate(second);
		return result;
	}
}
