/*
 * Base for decorators: every Element2 call is forwarded unchanged to one wrapped element, and
 * subclasses override only what they change, usually draw, calling super to keep the inner
 * drawing.
 */
package com.solvalio.drawing;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.List;

/**
 * passes every call on to a wrapped element
 *
 */
public abstract class DelegatingElement implements Element2 {
	/**
	 * Set once in the constructor; size, shape, offsets and children all come from it, so a
	 * decorator has no geometry of its own.
	 */
	private Element2 inner;

	public DelegatingElement(Element2 inner) {
		this.inner = inner;
	}

	@Override
	public void draw(Graphics2D graphics) {
		inner.draw(graphics);
	}

	@Override
	public Shape getShape() {
		return inner.getShape();
	}

	@Override
	public float getWidth() {
		return inner.getWidth();
	}

	@Override
	public float getHeight() {
		return inner.getHeight();
	}

	@Override
	public void setOffsetX(float offsetX) {
		inner.setOffsetX(offsetX);
	}

	@Override
	public void setOffsetY(float offsetY) {
		inner.setOffsetY(offsetY);
	}

	@Override
	public float getOffsetX() {
		return inner.getOffsetX();
	}

	@Override
	public float getOffsetY() {
		return inner.getOffsetY();
	}

	@Override
	public List<Element2> getChildren() {
		return inner.getChildren();
	}

}
