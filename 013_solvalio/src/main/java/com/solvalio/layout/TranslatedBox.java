/*
 * Wraps a box as a TransformedElement whose transform is a fixed translation by (tx, ty), built
 * once in the constructor; computeTransform returns that same AffineTransform instance on every
 * call.
 */
package com.solvalio.layout;

import java.awt.geom.AffineTransform;

public class TranslatedBox<T extends Box2> extends TransformedElement<T> {

	private AffineTransform transform;

	public TranslatedBox(T box, float tx, float ty) {
		super(box);
		transform = AffineTransform.getTranslateInstance(tx, ty);
	}

	@Override
	protected AffineTransform computeTransform() {
		return transform;
	}

}
