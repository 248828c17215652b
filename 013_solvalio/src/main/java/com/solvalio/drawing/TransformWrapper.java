/*
 * Draws the wrapped element after concatenating a subclass transform onto the current one, then
 * restores the saved transform so siblings drawn later are not affected.
 */
package com.solvalio.drawing;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Draws the wrapped element under an additional transform
 *
 */
public abstract class TransformWrapper extends DelegatingElement {

	public TransformWrapper(Element2 inner) {
		super(inner);
	}

	protected abstract AffineTransform createTransform();

	@Override
	public void draw(Graphics2D graphics) {
		AffineTransform at = graphics.getTransform();

		AffineTransform layoutTransform = createTransform();
		graphics.transform(layoutTransform);
		super.draw(graphics);
		graphics.setTransform(at);
	}

}
