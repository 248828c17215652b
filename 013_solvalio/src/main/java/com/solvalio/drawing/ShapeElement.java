/*
 * Holds a bare shape plus the rectangle that supplies its size and offset; it paints nothing
 * itself, leaving the shape to the fill and outline wrappers that read getShape.
 */
package com.solvalio.drawing;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

public class ShapeElement implements Element2 {
	
	private Rectangle2D bounds;
	private Shape shape;
	
	public ShapeElement(Shape shape, Rectangle2D bounds) {
		this.shape = shape;
		this.bounds = bounds;
	}

	@Override
	public void draw(Graphics2D graphics) {
		// Drawing is left to wrappers; undecorated, this element leaves no mark.
		return;
	}

	@Override
	public Shape getShape() {
		return shape;
	}

	/**
	 * @return the width
	 */
	@Override
	public float getWidth() {
		return (float) bounds.getWidth();
	}

	/**
	 * @return the height
	 */
	@Override
	public float getHeight() {
		return (float) bounds.getHeight();
	}

	/**
	 * @param offsetX the offsetX to set
	 */
	@Override
	public void setOffsetX(float offsetX) {
		// Offsets move the constructor's rectangle, not the shape, so the shape's own coordinates
		// stay as created.
		bounds.setRect(offsetX, bounds.getY(), bounds.getWidth(), bounds.getHeight());
	}

	/**
	 * @param offsetY the offsetY to set
	 */
	@Override
	public void setOffsetY(float offsetY) {
		bounds.setRect(bounds.getX(), offsetY, bounds.getWidth(), bounds.getHeight());
	}

	/**
	 * @return the offsetX
	 */
	@Override
	public float getOffsetX() {
		return (float) bounds.getX();
	}

	/**
	 * @return the offsetY
	 */
	@Override
	public float getOffsetY() {
		return (float) bounds.getY();
	}

	@Override
	public List<Element2> getChildren() {
		// A leaf that lists itself as its only child.
		return Collections.singletonList(this);
	}
	
}
