package com.solvalio.viewer;

import com.solvalio.pdfStudio.gui.PageNavigationBar;

/**
 * A document view with a page navigation bar at its foot (page buttons, page size, cursor
 * position and the sum of measurements).
 */
public interface StatusBarViewer {

	public PageNavigationBar getNavigationBar();
}
