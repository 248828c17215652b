/*
 * Lays out the six header and footer flows of a page once, in the constructor: first, default and
 * even variants of each. Header panes start at the top margin. Footer panes start at y 0, and each
 * footer produced is then moved so that its bottom rests on the bottom margin. The getters return
 * the stored flows, and any of them is null when the layouter produced nothing.
 */
package com.solvalio.layout;

import com.solvalio.layout3.PageLayout;
import com.solvalio.layout3.Renderable;
import com.solvalio.layout3.style.Margins;

import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class PageColumns {

	private PageFlow
		firstHeaders,
		headers,
		evenHeaders,
		firstFooters,
		footers,
		evenFooters;
	
	private PageLayout page;
	
	public PageFlow getEvenHeaders() {
		return evenHeaders;
	}

	public PageFlow getFirstHeaders() {
		return firstHeaders;
	}

	public PageFlow getHeaders() {
		return headers;
	}

	public PageFlow getEvenFooters() {
		return evenFooters;
	}

	public PageFlow getFirstFooters() {
		return firstFooters;
	}

	public PageFlow getFooters() {
		return footers;
	}
	
	public PageColumns(PageLayout page, FontRenderContext frc) throws LayoutException, com.solvalio.layout.box.LayoutException {
		this.page = page;
		
		Margins mar = page.getBorder();
		// Spacing-before is used here as the page height and spacing-after as the page width; e.g.
		// width 600 with left margin 50 and right margin 40 gives a pane 510 wide starting at x
		// 50.
		float h = page.getSpacingBefore();
		float x = mar.getLeft();
		float w = page.getSpacingAfter() - x - mar.getRight();
		float th = h - mar.getTop();
		float bh = h - mar.getBottom();
		Rectangle2D.Float top = new Rectangle2D.Float(x, mar.getTop(), w, th);
		Rectangle2D.Float bot = new Rectangle2D.Float(x, 0, w, bh);
		
		// Every header call reuses the same top pane and every footer call the same bottom pane;
		// only the content list and the header flag differ between them.
		headers = layoutBox(top, page.getFloats(), true, frc);
		footers = layoutBox(bot, page.getColumns(), false, frc);
		
		evenHeaders = layoutBox(top, page.getHeaders(), true, frc);
		evenFooters = layoutBox(bot, page.getFootnotes(), false, frc);

		firstHeaders = layoutBox(top, page.getFooters(), true, frc);
		firstFooters = layoutBox(bot, page.getTextBlocks(), false, frc);
	}
	
	/**
	 * Each call uses a fresh ContentLayouter over the given content and pane, and a null flow is
	 * returned unchanged without positioning.
	 */
	private PageFlow layoutBox(Rectangle2D pane, List<? extends Renderable> content, boolean top, FontRenderContext frc) throws LayoutException, com.solvalio.layout.box.LayoutException {
		PageFlow headers = new ContentLayouter(content).layoutColumn(frc, pane, page);
		if (headers != null) {
			Margins mar = page.getBorder();
			if (top) {
				// the header area is computed but not applied
				new Rectangle2D.Float(mar.getLeft(), 0, page.getSpacingAfter() - mar.getLeft() - mar.getRight(), headers.getHeight2() + mar.getGap());
			} else {
				// footers are moved to sit on the bottom margin
				Rectangle2D pos = new Rectangle2D.Float(mar.getLeft(), page.getSpacingBefore() - mar.getBottom() - headers.getHeight2(), page.getSpacingAfter() - mar.getLeft() - mar.getRight(), headers.getHeight2());
				// Only the computed y is applied; e.g. page height 800, bottom margin 50 and
				// footer height 30 put the footer's top at 800 - 50 - 30 = 720.
				headers.setTop((float)pos.getY());
			}
		}
		return headers;
	}

}
