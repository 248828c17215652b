package com.solvalio.drawing;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * Has Element2's draw, size and offset methods, but no getChildren.
 */
public interface Sizeable {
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

	float getOffsetX();

	float getOffsetY();

	/**
	 * @param offsetX the offsetX to set
	 */
	public void setOffsetX(float offsetX);

	/**
	 * @param offsetY the offsetY to set
	 */
	public void setOffsetY(float offsetY);

}
