/*
 * Shows one page at a time: each row and column holds a single page, and the content pane's
 * SinglePageLayout decides which page is current. Navigation calls switch the layout's current
 * page and lay the container out again before scrolling, and getZoom uses the base class fit
 * computation, which calls back into computePageSize here. isPageSizeChanged reports whether
 * switching pages affects the zoom.
 */
package com.solvalio.pdfViewer.layout;

import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.page.PagePanel;
import com.solvalio.pdf.page.PageView;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

public class SinglePageMode extends PageViewMode {

	public int getPagesPerRow() {
		return 1;
	}

	public void showPage(PDFViewerBean viewer, int pageIndex) {
		Container container = viewer.getRootPane().getContentPane();
		SinglePageLayout layout = (SinglePageLayout) container.getLayout();
		// doLayout is needed so the newly selected page is positioned and sized right away.
		layout.setCurrentPage(container, pageIndex, false);
		container.doLayout();
	}

	public void scrollToPage(PDFViewerBean viewer, int pageIndex, int locX, int locY) {
		Container container = viewer.getRootPane().getContentPane();
		SinglePageLayout layout = (SinglePageLayout) container.getLayout();
		// The layout is redone only when the page actually changes, so scrolling within the
		// current page keeps the existing layout.
		if (pageIndex != layout.getCurrentIndex(container)) {
			layout.setCurrentPage(container, pageIndex, false);
			layout.layoutContainer(container);
		}

		// Runs after the layout so the page view's position is current when the point is
		// converted.
		scrollPointIntoView((PageView) viewer.getRootPane().getContentPane()
				.getComponent(pageIndex), viewer.getScrollPane(), locX, locY);
	}

	public void selectPageLayout(PDFViewerBean viewer, int pageIndex, int locX, int locY) {
		Container container = viewer.getRootPane().getContentPane();
		SinglePageLayout layout = (SinglePageLayout) container.getLayout();
		if (pageIndex != layout.getCurrentIndex(container)) {
			layout.setCurrentPage(container, pageIndex, false);
			layout.layoutContainer(container);
		}
	}

	public int getCurrentPage(PDFViewerBean viewer, int pageIndex) {
		Container container = viewer.getRootPane().getContentPane();
		SinglePageLayout layout = (SinglePageLayout) container.getLayout();
		// Returns a 1-based page number from the layout's 0-based index; the pageIndex argument is
		// not used.
		return layout.getCurrentIndex(container) + 1;
	}

	public int getPagesPerColumn() {
		return 1;
	}

	public double getZoom(PDFViewerBean viewer, int pageIndex) {
		return computeZoomForPage(viewer, pageIndex);
	}

	/**
	 * {@inheritDoc}
	 */
	protected Dimension computePageSize(PDFViewerBean viewer, int pageIndex, double zoom) {
		double pageWidth = 0;
		double pageHeight = 0;

		PageLayout layout = (PageLayout) viewer.getRootPane().getContentPane()
				.getLayout();
		PagePanel pageComponent = (PagePanel) viewer.getRootPane().getContentPane()
				.getComponent(pageIndex);

		IPDFPage page = pageComponent.getPage();

		pageWidth = page.getDisplayWidth();
		pageHeight = page.getDisplayHeight();
		
		int angle = (int) Math.floor(.5 + (pageComponent.getRotation() / Math.PI) * 180.0) % 180;
		
		if (angle != 0) {
			//If the page is rotated, then swap the page width and height.
			pageWidth = page.getDisplayHeight();
			pageHeight = page.getDisplayWidth();
		}

		pageWidth = pageWidth * PageView.pixelsPerPoint;
		pageHeight = pageHeight * PageView.pixelsPerPoint;
		
		Insets pageInsets = pageComponent.getInsets();
		
		// Only the page itself is scaled by the zoom; margins and insets below are added at their
		// fixed pixel size. For example, a 600-pixel-wide page at zoom 50 with 10-pixel margins
		// and 2-pixel side insets gives 300 + 20 + 4 = 324.
		pageWidth = pageWidth * zoom / 100;
		pageHeight = pageHeight * zoom / 100;
		
		pageWidth += (layout.getMarginX() * 2) + pageInsets.left + pageInsets.right;
		pageHeight += (layout.getMarginY() * 2) + pageInsets.top + pageInsets.bottom;
		
		return new Dimension((int) pageWidth, (int) pageHeight);
	}

	public boolean isPageSizeChanged(PDFViewerBean viewer, int oldPageIndex, int newPageIndex) {
		// Only the fit page (1) and fit width (2) zoom modes depend on the page size
		if (viewer.getZoomMode() == 1
				|| viewer.getZoomMode() == 2) {
			// The same index always reports no change; otherwise the two page views' current
			// component sizes are compared, and in zoom mode 0 the result is always false.
			return (oldPageIndex != newPageIndex) && !viewer.getPageView(oldPageIndex).getSize().equals(viewer.getPageView(newPageIndex).getSize());
		} 
		return false;
	}

}
