/*
 * Anything that can build an element into given bounds and report its own bounds.
 */
package com.solvalio.drawing;

import com.solvalio.word.WordException;

import java.awt.geom.Rectangle2D;

public interface Placeable {
	Element2 build(RenderContext context, Rectangle2D bounds) throws WordException;

	Rectangle2D getBounds();
}
