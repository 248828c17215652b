package com.solvalio.drawing;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

/*
 * Holds a group of elements; each one is drawn translated by its own offset relative to the group.
 */
public class ElementGroup implements Element2 {

	private List<Element2> elements = new ArrayList<>();

	private float width;

	private float height;

	private float offsetX = 0;

	private float offsetY = 0;

	public ElementGroup(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void addElement(Element2 element) {
		elements.add(element);
	}

	@Override
	public void draw(final Graphics2D graphics) {
		AffineTransform at = graphics.getTransform();
		for (Element2 el : elements) {
			graphics.translate(el.getOffsetX(), el.getOffsetY());
			el.draw(graphics);
			// Restoring after each child keeps offsets from adding up across siblings.
			graphics.setTransform(at);
		}
	}

	@Override
	public Shape getShape() {
		// A group has no outline of its own, so outline and fill wrappers cannot use it.
		return null;
	}

	/**
	 * @return the width
	 */
	@Override
	public float getWidth() {
		return width;
	}

	/**
	 * @return the height
	 */
	@Override
	public float getHeight() {
		return height;
	}

	/**
	 * @param offsetX the offsetX to set
	 */
	@Override
	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	/**
	 * @param offsetY the offsetY to set
	 */
	@Override
	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	/**
	 * @return the offsetX
	 */
	@Override
	public float getOffsetX() {
		return offsetX;
	}

	/**
	 * @return the offsetY
	 */
	@Override
	public float getOffsetY() {
		return offsetY;
	}

	@Override
	public List<Element2> getChildren() {
		// Flattens one level: this returns the children's leaves, never the direct children
		// themselves.
		List<Element2> result = new ArrayList<>();
		for (Element2 el : elements) {
			result.addAll(el.getChildren());
		}
		return result;
	}

}
