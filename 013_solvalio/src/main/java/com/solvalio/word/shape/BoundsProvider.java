/*
 * Supplies a shape's rectangle; each implementation computes it from a different source.
 */
package com.solvalio.word.shape;

import java.awt.geom.Rectangle2D;

public interface BoundsProvider {
	public Rectangle2D getBounds();
}
