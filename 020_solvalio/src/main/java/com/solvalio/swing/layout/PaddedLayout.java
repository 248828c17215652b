package com.solvalio.swing.layout;

/**
 * A layout that keeps a padding at the sides of its container and a gap between its components.
 */
public interface PaddedLayout {
	/**
	 * The padding at the sides of the container, in pixels.
	 */
	int getSidePadding();

	/**
	 * The gap between two components, in pixels.
	 */
	int getGap();
}
