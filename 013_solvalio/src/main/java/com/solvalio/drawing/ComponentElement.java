/*
 * Adapts picture content to the element tree: it draws the content at the width and height of its
 * rectangle and keeps its offsets in that same rectangle's position.
 */
package com.solvalio.drawing;

import com.solvalio.graphics.picture.PictureContent;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

/**
 * draws a picture content at the size of its bounds
 *
 */
public class ComponentElement implements Element2 {

	private PictureContent component;

	private Rectangle2D bounds;

	public ComponentElement(PictureContent component, Rectangle2D bounds) {
		this.component = component;
		this.bounds = bounds;
	}

	@Override
	public void draw(Graphics2D graphics) {
		// Null content draws nothing, while size and offsets still come from the bounds.
		if (null != component) {
			component.draw(graphics, (float) bounds.getWidth(), (float) bounds.getHeight());
		}
	}

	@Override
	public Shape getShape() {
		return null;
	}

	@Override
	public float getWidth() {
		return (float) bounds.getWidth();
	}

	@Override
	public float getHeight() {
		return (float) bounds.getHeight();
	}

	@Override
	public void setOffsetX(float offsetX) {
		// Offsets overwrite the x and y of the rectangle given to the constructor, so anyone else
		// holding that object sees them change.
		bounds.setRect(offsetX, bounds.getY(), bounds.getWidth(), bounds.getHeight());
	}

	@Override
	public void setOffsetY(float offsetY) {
		bounds.setRect(bounds.getX(), offsetY, bounds.getWidth(), bounds.getHeight());
	}

	@Override
	public float getOffsetX() {
		return (float) bounds.getX();
	}

	@Override
	public float getOffsetY() {
		return (float) bounds.getY();
	}

	@Override
	public List<Element2> getChildren() {
		// A leaf: it reports itself as its only child.
		return Collections.singletonList(this);
	}

}
