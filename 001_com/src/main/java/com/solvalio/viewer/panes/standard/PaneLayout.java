package com.solvalio.viewer.panes.standard;

/**
 * Sizes of the side pane the document windows lay their pages out beside.
 */
public class PaneLayout {

	/**
	 * The width of the side pane, where the viewer's split pane puts its divider at first.
	 */
	public static final int SIDE_PANE_WIDTH = 170;
}
