/*
 * Plain holder of a rectangle's bounds and flags marking it clipped or filled.
 */
package com.solvalio.layout;

import java.awt.geom.Rectangle2D;

public class Region {

	public Rectangle2D bounds;
	public boolean clipped, filled;
}
