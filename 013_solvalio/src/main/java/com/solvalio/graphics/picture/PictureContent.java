package com.solvalio.graphics.picture;

import java.awt.Graphics2D;

/**
 * A picture (a raster image or a drawing) that paints itself at the origin, scaled to the given
 * size.
 */
public interface PictureContent {

	public void draw(Graphics2D graphics, float width, float height);

}
