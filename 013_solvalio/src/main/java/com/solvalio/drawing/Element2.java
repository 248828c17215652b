package com.solvalio.drawing;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.List;

public interface Element2 {
	// draw assumes the transform is pre-setup and does not do an internal one
	void draw(Graphics2D graphics);

	Shape getShape();

	/**
	 * @return the width
	 */
	float getWidth();

	/**
	 * @return the height
	 */
	float getHeight();

	void setOffsetX(float offsetX);

	void setOffsetY(float offsetY);

	float getOffsetX();

	float getOffsetY();

	/**
	 * Leaves return themselves; groups and wrappers return the leaves beneath them.
	 */
	List<Element2 > getChildren();

}
