package com.solvalio.viewer.document;

import com.solvalio.pdf.render.GraphicsAdapter;

/**
 * A page a viewer shows, which can draw its annotations over its content.
 */
public interface ViewerPage {

	/**
	 * Draws the page's annotations that are shown, each in page space at its bounds.
	 *
	 * @param print true to draw them as they print (the printable ones), false as they show
	 * @param markup whether the comments (every annotation but the form widgets) are drawn
	 * @param form whether the form widgets are drawn
	 */
	void drawAnnotations(GraphicsAdapter g, boolean print, boolean markup, boolean form);

	java.awt.geom.Rectangle2D getMediaBox();
}
