/*
 * Lays out a section's six header and footer variants (first, default and even, for header and
 * footer) once, up front, so each page can take its pair without running layout again. Every
 * variant gets its own ParagraphFlow over the section's matching block list, and only the first
 * frame of each flow is kept. A getter returns null when its block list yields no frame, and
 * LineSection and SectionLayouter treat that as no header or footer.
 */
package com.solvalio.paging;

import com.solvalio.layout.Section2;
import com.solvalio.paging.text.TextLayoutException;

import java.awt.font.FontRenderContext;

public class HeaderFooterLayouts {
	private LineGroup firstHeader;
	private LineGroup defaultHeader;
	private LineGroup evenHeader;
	private LineGroup firstFooter;
	private LineGroup defaultFooter;
	private LineGroup evenFooter;
	private Section2 section;

	public LineGroup getFirstHeader() {
		return firstHeader;
	}

	public LineGroup getDefaultHeader() {
		return defaultHeader;
	}

	public LineGroup getEvenHeader() {
		return evenHeader;
	}

	public LineGroup getFirstFooter() {
		return firstFooter;
	}

	public LineGroup getDefaultFooter() {
		return defaultFooter;
	}

	public LineGroup getEvenFooter() {
		return evenFooter;
	}

	public HeaderFooterLayouts(Section2 section,
			FontRenderContext fontRenderContext) throws LayoutException,
			TextLayoutException {
		this.section = section;
		// Frame height is the page height minus the header margin, e.g. 792 - 36 = 756; the footer
		// height below is derived the same way from the footer margin.
		float headerHeight = this.section.getPageHeight()
				- this.section.getMargins().getHeader();
		float footerHeight = this.section.getPageHeight()
				- this.section.getMargins().getFooter();

		ParagraphFlow evenHeaderFlow = new ParagraphFlow(
				this.section.getEvenHeaderBlocks(), fontRenderContext,
				this.section);
		ParagraphFlow eventFooterFlow = new ParagraphFlow(
				this.section.getEvenFooterBlocks(), fontRenderContext,
				this.section);
		ParagraphFlow firstHeaderFlow = new ParagraphFlow(
				this.section.getFirstHeaderBlocks(), fontRenderContext,
				this.section);
		ParagraphFlow firstFooterFlow = new ParagraphFlow(
				this.section.getFirstFooterBlocks(), fontRenderContext,
				this.section);
		ParagraphFlow defaultHeaderFlow = new ParagraphFlow(
				this.section.getDefaultHeaderBlocks(), fontRenderContext,
				this.section);
		ParagraphFlow defaultFooterFlow = new ParagraphFlow(
				this.section.getDefaultFooterBlocks(), fontRenderContext,
				this.section);

		// nextFrame is called once per flow, so content beyond the first frame is never laid out;
		// it throws LayoutException if a non-empty list cannot place even its first block.
		evenHeader = evenHeaderFlow.nextFrame(headerHeight);
		evenFooter = eventFooterFlow.nextFrame(footerHeight);

		firstHeader = firstHeaderFlow.nextFrame(headerHeight);
		firstFooter = firstFooterFlow.nextFrame(footerHeight);

		defaultHeader = defaultHeaderFlow.nextFrame(headerHeight);
		defaultFooter = defaultFooterFlow.nextFrame(footerHeight);
	}
}
