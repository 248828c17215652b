/*
 * Contract for content that paints itself into the box at x, y with the given width and height.
 */
package com.solvalio.drawing3;

import java.awt.Graphics2D;

public interface Drawable {
	public void draw(Graphics2D g2d, int x, int y, int width, int height);
}
