/*
 * Mirrors left to right within its width: x maps to width minus x, so with width 100 a point at 10
 * lands at 90.
 */
package com.solvalio.drawing;

import java.awt.geom.AffineTransform;

public class HorizontalFlip extends TransformWrapper {

	public HorizontalFlip(Element2 inner) {
		super(inner);
	}

	@Override
	protected AffineTransform createTransform() {
		/**
		 * flip all pixels around middle
		 */
		AffineTransform afin = AffineTransform.getTranslateInstance(getWidth(), 0);
		afin.scale(-1.0, 1.0);
		return afin;
	}

}
