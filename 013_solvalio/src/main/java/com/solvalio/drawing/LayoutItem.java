/*
 * A layout entry: builds an element against a render context and exposes its bounds.
 */
package com.solvalio.drawing;

import com.solvalio.word.WordException;

import java.awt.geom.Rectangle2D;

public interface LayoutItem {
	Element2 buildElement(RenderContext context) throws WordException;

	Rectangle2D getBounds();
}
