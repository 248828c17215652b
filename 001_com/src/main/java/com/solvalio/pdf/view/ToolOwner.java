package com.solvalio.pdf.view;

/**
 * The component a selection tool gets its events from and paints on: the glass pane over the
 * pages of a viewer.
 */
public interface ToolOwner {

	/**
	 * True when the point, in the owner's pixels, is over a page.
	 */
	boolean hitTest(int x, int y);
}
