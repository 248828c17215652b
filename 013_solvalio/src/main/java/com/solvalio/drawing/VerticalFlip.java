/*
 * Mirrors top to bottom within its height: y maps to height minus y, so with height 80 a point at
 * 10 lands at 70.
 */
package com.solvalio.drawing;

import java.awt.geom.AffineTransform;

public class VerticalFlip extends TransformWrapper {

	public VerticalFlip(Element2 inner) {
		super(inner);
	}

	@Override
	protected AffineTransform createTransform() {
		/**
		 * flip all pixels around middle
		 */
		AffineTransform afin = AffineTransform.getTranslateInstance(0, getHeight());
		afin.scale(1.0, -1.0);
		return afin;
	}

}
