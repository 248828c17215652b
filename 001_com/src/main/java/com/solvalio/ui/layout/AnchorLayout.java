package com.solvalio.ui.layout;

import java.awt.LayoutManager;

/**
 * A layout of a view's pages that has an anchor point: where the first page starts, in the
 * coordinates of the container it lays out. The status bar reads the pointer position there when
 * the pointer is outside the view.
 */
public interface AnchorLayout extends LayoutManager {

	public int getAnchorX();

	public int getAnchorY();
}
