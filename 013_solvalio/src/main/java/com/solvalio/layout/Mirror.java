/*
 * Mirrors the wrapped box horizontally: scaling x by -1 and then shifting by the width maps x to
 * width - x.
 */
package com.solvalio.layout;

import java.awt.geom.AffineTransform;

public class Mirror<T extends Box2> extends TransformedElement<T> {

	public Mirror(T box) {
		super(box);
	}

	@Override
	protected AffineTransform computeTransform() {
		AffineTransform aft = AffineTransform.getTranslateInstance(getWidth(), 0);
		aft.scale(-1, 1);
		return aft;
	}

}
