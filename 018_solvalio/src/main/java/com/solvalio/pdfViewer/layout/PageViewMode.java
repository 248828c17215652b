/*
 * Base for the viewer's page display modes: subclasses decide how many pages show per row and
 * column, which page is current, and how to scroll to a page, while the shared helpers here
 * compute zoom percentages and scroll positions. computeZoomForPage and computeSpreadZoom measure
 * one page or a two-page spread in pixels, add margins and insets, and pass the result to
 * computeFitZoom. computeFitZoom calls back into the subclass's computePageSize to predict whether
 * scroll bars will appear and adjusts the zoom to match. Zoom mode 0 keeps a fixed zoom, 1 fits
 * the whole page and 2 fits the width.
 */
package com.solvalio.pdfViewer.layout;

import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.page.PagePanel;
import com.solvalio.pdf.page.PageView;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JScrollPane;

public abstract class PageViewMode {
	/**
	 * Gets the page zoom to display the specified page
	 * 
	 * @param viewer 			Reference to the PDFViewerBean
	 * @param pageIndex			Page index
	 * @return					Zoom percent (100 = 100%)
	 */
	public abstract double getZoom(PDFViewerBean viewer, int pageIndex);
	public abstract int getPagesPerRow();
	public abstract void showPage(PDFViewerBean viewer, int pageIndex);
	public abstract int getCurrentPage(PDFViewerBean viewer, int currentPageIndex);
	public abstract int getPagesPerColumn();
	public abstract void scrollToPage(PDFViewerBean viewer, int pageIndex,
			int locX, int locY);
	public abstract void selectPageLayout(PDFViewerBean viewer, int pageIndex,
			int locX, int locY);
	
	/**
	 * Compute the desired page size at the given zoom to be used to determine the 
	 * appropriate width/height for the PageView.
	 * @param viewer Reference to viewer bean.
	 * @param index Page index.
	 * @param zoom The zoom to calculate the page size at.
	 * @return The page size for the specified zoom.
	 */
	protected abstract Dimension computePageSize(PDFViewerBean viewer, int index, double zoom);
	public abstract boolean isPageSizeChanged(PDFViewerBean viewer, int pageIndex, int pageIndex2);
	
	/**
	 * Converts a page-local point to container coordinates with the page's scale and scrolls only
	 * along an axis where that point is outside the viewport, putting the point at the viewport's
	 * top or left edge.
	 */
	protected void scrollPointIntoView(PageView pageView, JScrollPane scrollPane,
			int locX, int locY) {
		if (pageView != null) {
			int x = pageView.getX()
					+ (int) (locX * pageView.getScale());
			int y = pageView.getY()
					+ (int) (locY * pageView.getScale());

			Rectangle viewportRect = scrollPane.getViewport().getViewRect();

			if (y < viewportRect.getY() || y > viewportRect.getMaxY()) 
				scrollPane.getVerticalScrollBar().setValue(y);
			if (x < viewportRect.getX() || x > viewportRect.getMaxX()) {
				scrollPane.getHorizontalScrollBar().setValue(x);
			}
		}
	}
	
	/**
	 * Unlike scrollPointIntoView, always sets both scroll bars, leaving the point hDelta and
	 * vDelta pixels from the left and top edges of the viewport.
	 */
	protected void setScrollPosition(PageView pageView, JScrollPane scrollPane,
			int locX, int locY, int hDelta, int vDelta) {
		
		if (pageView != null) {
			int x = pageView.getX()
					+ (int) (locX * pageView.getScale() - hDelta);
			int y = pageView.getY()
					+ (int) (locY * pageView.getScale() - vDelta);

			scrollPane.getVerticalScrollBar().setValue(y);
			
			scrollPane.getHorizontalScrollBar().setValue(x);
		}
	}
	
	
	/**
	 * Returns a percentage. For a 800×600 viewport, 20-pixel insets on each axis and a
	 * 612×792-pixel page, wZoom is 780/612 ≈ 1.275 and hZoom is 580/792 ≈ 0.732, so mode 1 gives
	 * about 73.2 and mode 2 about 127.5.
	 */
	protected double computeFitZoom(PDFViewerBean viewer, int pageIndex, double pageWidth, double pageHeight, int horizontalInsets, int verticalInsets) {
		Dimension viewArea = viewer.getScrollPane().getViewport()
				.getExtentSize();

		double wZoom = ((double) (viewArea.width - horizontalInsets) / pageWidth);
		double hZoom = ((double) (viewArea.height - verticalInsets) / pageHeight);
		double zoom = wZoom * 100.0;

		// Zoom mode 1 fits the whole page, zoom mode 2 fits the width
		if (viewer.getZoomMode() == 1) {
			zoom = Math.min(wZoom, hZoom) * 100.0;
		}

		// Predicted page size at the first-guess zoom, used to tell whether the vertical scroll
		// bar will be needed.
		Dimension size = computePageSize(viewer, pageIndex, zoom);


		boolean vbarVisible = viewer.getScrollPane()
				.getVerticalScrollBar().isVisible();
		boolean hbarVisible = viewer.getScrollPane()
				.getHorizontalScrollBar().isVisible();

		// The page will overflow vertically but no bar shows yet, so the bar's width is taken from
		// the available width and wZoom recomputed.
		if (!vbarVisible && size.height > viewArea.height) {
			viewArea.width -= viewer
					.getScrollPane()
					.getVerticalScrollBar().getPreferredSize().width;
			wZoom = ((double) (viewArea.width - horizontalInsets) / pageWidth);
			if (viewer.getZoomMode() == 2) {
				size = computePageSize(viewer, pageIndex, wZoom * 100.0);
				if (size.height < viewArea.height) {
					// If the narrower width lets the page fit vertically, the bar would disappear
					// again, so mode 2 settles on the height-fitting zoom.
					wZoom = hZoom;
				}
			}
		} else if (vbarVisible && size.height < viewArea.height) {
			// The bar is showing but the page would fit, so its width is given back and wZoom
			// recomputed; in mode 2 a page that then overflows takes the height-fitting zoom.
			viewArea.width += viewer
					.getScrollPane()
					.getVerticalScrollBar().getPreferredSize().width;
			wZoom = ((double) (viewArea.width - horizontalInsets) / pageWidth);
			if (viewer.getZoomMode() == 2) {
				size = computePageSize(viewer, pageIndex, wZoom * 100.0);
				if (size.height > viewArea.height) {
					wZoom = hZoom;
				}
			}
		}

		// A visible horizontal bar on a page that fits horizontally will go away, so its height is
		// added back before recomputing hZoom.
		if (hbarVisible && size.width < viewArea.width) {
			viewArea.height += viewer.getScrollPane()
					.getHorizontalScrollBar().getPreferredSize().height;
			hZoom = ((double) (viewArea.height - verticalInsets) / pageHeight);
		}

		// Any mode other than 1 uses the width-based zoom.
		if (viewer.getZoomMode() == 1)
			zoom = Math.min(wZoom, hZoom) * 100.0;
		else
			zoom = wZoom * 100.0;
		
		return zoom;
	}
	
	/**
	 * Throws IllegalArgumentException unless pageIndex is a valid index into the content pane's
	 * components.
	 */
	protected double computeZoomForPage(PDFViewerBean viewer, int pageIndex) {
		if (pageIndex < 0
				|| pageIndex >= viewer.getRootPane().getContentPane()
						.getComponentCount()) {
			throw new IllegalArgumentException("Invalid page index");
		}

		double pageWidth = 0;
		double pageHeight = 0;
				
		PagePanel pageComponent = (PagePanel) viewer.getRootPane().getContentPane()
				.getComponent(pageIndex);
		
		IPDFPage page = pageComponent.getPage();

		pageWidth = page.getDisplayWidth();
		pageHeight = page.getDisplayHeight();
		
		// Rotation is in radians; it is rounded to whole degrees and reduced modulo 180, so π/2
		// gives 90 and swaps width and height while π gives 0 and does not.
		int angle = (int) Math.floor(.5 + (pageComponent.getRotation() / Math.PI) * 180.0) % 180;
		
		if (angle != 0) {
			//If the page is rotated, then swap the page width and height.
			pageWidth = page.getDisplayHeight();
			pageHeight = page.getDisplayWidth();
		}
		
		// In continuous mode the width becomes the widest page in the document, each measured with
		// its rotation, so every page gets the same fit.
		if (this instanceof ContinuousPageMode) {
			for (int k = 0; k < viewer.getRootPane().getContentPane()
					.getComponentCount(); k++) {
				PagePanel pageComponent1 = (PagePanel) viewer
						.getRootPane().getContentPane()
						.getComponent(k);
				
				if ((int) Math.floor(.5 + (pageComponent1.getRotation() / Math.PI) * 180.0) % 180 != 0) {//A rotated page is as wide as it is high unrotated
					pageWidth = Math.max(pageWidth, pageComponent1.getPage()
							.getDisplayHeight());
				} else {
					pageWidth = Math.max(pageWidth, pageComponent1.getPage()
							.getDisplayWidth());
				}
			}
		}
		
		// Page sizes are in points; multiplying by pixelsPerPoint gives pixels to compare with the
		// viewport.
		pageWidth = pageWidth * PageView.pixelsPerPoint;
		pageHeight = pageHeight * PageView.pixelsPerPoint;

		PageLayout layout = (PageLayout) viewer.getRootPane().getContentPane()
				.getLayout();
		// Margins are counted on both sides of the page.
		int horizontalInsets = layout.getMarginX() * 2;
		int verticalInsets = layout.getMarginY() * 2;
		
		Insets pageInsets = pageComponent.getInsets();
		
		horizontalInsets += pageInsets.left + pageInsets.right;
		verticalInsets += pageInsets.top + pageInsets.bottom;
				
		return computeFitZoom(viewer, pageIndex, pageWidth, pageHeight, horizontalInsets, verticalInsets);
	}
	
	protected double computeSpreadZoom(PDFViewerBean viewer, int pageIndex) {
		if (pageIndex < 0
				|| pageIndex >= viewer.getRootPane().getContentPane()
						.getComponentCount()) {
			throw new IllegalArgumentException("Invalid page index");
		}

		double pageWidth = 0;
		double pageHeight = 0;

		// Rounds down to an even index, so pages 4 and 5 both start the spread at 4.
		int spreadStart = (pageIndex / 2) * 2;
		PagePanel pageComponent1 = (PagePanel) viewer.getRootPane()
				.getContentPane().getComponent(spreadStart);
		IPDFPage page1 = pageComponent1.getPage();

		PagePanel pageComponent2 = null;
		IPDFPage page2 = null;

		pageWidth = page1.getDisplayWidth();
		pageHeight = page1.getDisplayHeight();

		if (spreadStart + 1 < viewer.getRootPane().getContentPane()
				.getComponentCount()) {
			pageComponent2 = (PagePanel) viewer.getRootPane().getContentPane().getComponent(spreadStart +1);
			page2 = pageComponent2.getPage();
		} else {
			// A last page with no partner is measured twice, so a lone page is fitted as if a
			// same-size page sat beside it.
			pageComponent2 = pageComponent1;
			page2 = page1;
		}

		if ((int) Math.floor(.5 + (pageComponent1.getRotation() / Math.PI) * 180.0) % 180 != 0) {
			pageWidth = page1.getDisplayHeight();
			pageHeight = page1.getDisplayWidth();
		}
		
		if ((int) Math.floor(.5 + (pageComponent2.getRotation() / Math.PI) * 180.0) % 180 != 0) {
			pageWidth += page2.getDisplayHeight();
			pageHeight = Math.max(pageHeight, page2.getDisplayWidth());
		} else {
			pageWidth += page2.getDisplayWidth();
			pageHeight = Math.max(pageHeight, page2.getDisplayHeight());
		}
		
		pageWidth = pageWidth * PageView.pixelsPerPoint;
		pageHeight = pageHeight * PageView.pixelsPerPoint;

		Insets firstComponentInsets = pageComponent1.getInsets();
		Insets secondComponentInsets = pageComponent2.getInsets();
		
		int horizontalInsets = firstComponentInsets.left + firstComponentInsets.right + secondComponentInsets.left + secondComponentInsets.right;
		int verticalInsets = Math.max(firstComponentInsets.top + firstComponentInsets.bottom, secondComponentInsets.top + secondComponentInsets.bottom);
		
		PageLayout layout = (PageLayout) viewer.getRootPane().getContentPane().getLayout();
		
		// Three horizontal margins: the two outer ones plus one more beside the two pages.
		horizontalInsets += (layout.getMarginX() * 2) + layout.getMarginX();
		verticalInsets += (layout.getMarginY() * 2);
		
		return computeFitZoom(viewer, pageIndex, pageWidth, pageHeight,	horizontalInsets, verticalInsets);
	}
	
	/**
	 * Only in zoom mode 0 with a visible horizontal bar; the bar is moved to the middle or the
	 * left end according to the index's parity.
	 */
	protected void alignHorizontalScroll(PDFViewerBean viewer, int currentIndex) 
	{
		// Only in zoom mode 0, which keeps the zoom fixed
		if(viewer.getZoomMode()==0)
		{
			if (viewer.getScrollPane().getHorizontalScrollBar().isVisible()) {
				// An odd index such as 1 or 3 scrolls to half of the bar's maximum; an even index
				// scrolls to 0.
				if ((currentIndex + 1) % 2 == 0) {
					int max = viewer.getScrollPane().getHorizontalScrollBar().getMaximum();
					viewer.getScrollPane().getHorizontalScrollBar().setValue(max/2);
				}
				else	{
					viewer.getScrollPane().getHorizontalScrollBar().setValue(0);
				}

			}
			
		}
	}
}
