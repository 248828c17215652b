/*
 * Turns one section into a list of page frames and adds a PDF page to the document for each one.
 * The body flows through a single ParagraphFlow. Each frame's height is what the page leaves after
 * the top and bottom reserves of the header and footer chosen for it, so frames on first, even and
 * default pages can differ in size. Layout stops as soon as the flow yields no further frame.
 */
package com.solvalio.paging;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.layout.Section2;
import com.solvalio.layout.page.Margins;
import com.solvalio.paging.text.TextLayoutException;
import com.solvalio.pdf.PDFException;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class SectionLayouter {
	private Section2 section;
	private PdfDocument document;
	private PdfPage page;
	private Graphics2D graphics;
	private float spareHeight;
	private float topBound;
	private float bottomBound;
	private HeaderFooterLayouts headerFooter;
	private ParagraphFlow flow;

	private void initLayout() throws PDFException, LayoutException {
		page = document.addBlankPage(section.getPageWidth(),
				section.getPageHeight());
		graphics = page.createGraphics();
	}

	public SectionLayouter(Section2 section, PdfDocument document)
			throws PDFException {
		this.section = section;
		this.document = document;

		Margins margins = section.getMargins();

		this.topBound = section.getPageHeight() - margins.getHeader();
		this.bottomBound = section.getPageHeight() - margins.getBottom();
	}

	/**
	 * A negative margin is an absolute reserve; otherwise the reserve is the larger of the margin
	 * and the header or footer distance plus its height, e.g. margin 72, distance 36 and height 50
	 * give 86.
	 */
	private static float resolveMargin(float headerMargin, float topMargin,
			LineGroup header) {
		float fromStart;
		float fromTop;
		if (headerMargin < 0) {
			fromStart = Math.abs(headerMargin);
		} else {
			fromTop = headerMargin;
			fromStart = Math.max(fromTop, topMargin + header.getHeight());
		}
		return fromStart;
	}

	private LineSection buildSection(LineGroup header, LineGroup footer)
			throws LayoutException, TextLayoutException {
		Margins margins = section.getMargins();

		float headerMargin = margins.getTop();
		float footerMargin = margins.getBottom();

		if (header != null) {
			headerMargin = resolveMargin(headerMargin, margins.getHeader(), header);
		}

		if (footer != null) {
			footerMargin = resolveMargin(footerMargin, margins.getFooter(), footer);
		}

		// Body frame height, e.g. 792 - 86 - 72 = 634.
		float height = section.getPageHeight() - headerMargin - footerMargin;
		LineGroup lineGroup = flow.nextFrame(height);

		// null means the body flow is exhausted, and the caller ends the section.
		if (lineGroup == null) {
			return null;
		}

		return new LineSection(section, header, footer, lineGroup);
	}

	private LineSection createFirstSection() throws LayoutException,
			TextLayoutException {
		return buildSection(headerFooter.getFirstHeader(),
				headerFooter.getFirstFooter());
	}

	private LineSection createDefaultSection() throws LayoutException,
			TextLayoutException {
		return buildSection(headerFooter.getDefaultHeader(),
				headerFooter.getDefaultFooter());
	}

	private LineSection createEvenSection() throws LayoutException,
			TextLayoutException {
		return buildSection(headerFooter.getEvenHeader(),
				headerFooter.getEvenFooter());
	}

	public List<LineSection> layoutSection() throws LayoutException,
			PDFException, TextLayoutException {
		List<LineSection> lineSections = new ArrayList<LineSection>();
		// The first page is created before the flows because they take their FontRenderContext
		// from its graphics.
		initLayout();

		flow = new ParagraphFlow(this.section.getBlocks(),
				this.graphics.getFontRenderContext(), this.section);
		headerFooter = new HeaderFooterLayouts(this.section,
				this.graphics.getFontRenderContext());

		// After the first page, frames alternate between even and default headers and footers,
		// starting with even.
		boolean hasOdd = false;
		LineSection lineSection = createFirstSection();
		if (lineSection != null) {
			lineSection.setPage(page);
			lineSections.add(lineSection);
		} else {
			return lineSections;
		}

		while (true) {
			if (hasOdd)
				lineSection = createDefaultSection();
			else
				lineSection = createEvenSection();

			hasOdd = !hasOdd;

			if (lineSection == null) {
				return lineSections;
			}
			// A later page is added only once a frame exists for it, so the flow running out adds
			// no trailing page.
			initLayout();
			lineSection.setPage(page);
			lineSections.add(lineSection);
		}
	}
}
