package com.solvalio.pdf.ui;

import java.awt.LayoutManager;

/**
 * The layout of the pages in a viewer's pages panel (Viewer.getPageLayout).
 */
public interface PageLayout extends LayoutManager, com.solvalio.ui.layout.AnchorLayout {

	/** The space around and between the pages, in pixels. */
	public int getPageGap();
}
