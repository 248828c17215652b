/*
 * Positions one page's header, body and footer LineGroups and paints them in that order into a
 * shared LayoutBuffer, so position records follow page order. The header hangs from the header
 * margin and the footer sits above the footer margin. The body starts below whichever is lower,
 * the top margin or the header, and can be centred vertically. The section also carries the
 * PdfPage it was assigned and offers red debugging rulers.
 */
package com.solvalio.paging;

import com.solvalio.document.PdfPage;
import com.solvalio.layout.Section2;
import com.solvalio.layout.page.Margins;
import com.solvalio.word.layout.OoxmlUtils.VerticalAlignment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.geom.Line2D;
import java.text.AttributedString;

public class LineSection {
	private LineGroup header;
	private LineGroup footer;
	private LineGroup body;
	private Margins margins;
	private Section2 section;
	private PdfPage page;

	/**
	 * Header and footer may be null and are then skipped; body and section are required. Margins
	 * are read once here.
	 */
	public LineSection(Section2 section, LineGroup header, LineGroup footer,
			LineGroup body) {
		if (body == null || section == null) {
			throw new IllegalArgumentException("params can't be null");
		}

		this.header = header;
		this.body = body;
		this.footer = footer;
		this.margins = section.getMargins();
		this.section = section;
	}

	private void paintHeader(Graphics2D g, LayoutBuffer layoutBuffer)
			throws LayoutException {
		float x = margins.getLeft();
		float y = margins.getHeader();

		header.paint(g, x, y, layoutBuffer);
	}

	private void paintFooter(Graphics2D g, LayoutBuffer layoutBuffer)
			throws LayoutException {
		float x = margins.getLeft();
		// The footer's bottom edge lands on the footer margin, e.g. 792 - 36 - 40 = 716 for a
		// footer 40 high.
		float y = section.getPageHeight() - margins.getFooter()
				- footer.getHeight();

		footer.paint(g, x, y, layoutBuffer);
	}

	private void paintBody(Graphics2D g, LayoutBuffer layoutBuffer) throws LayoutException {
		float x = margins.getLeft();
		float y;

		float marginTop = margins.getHeader();
		float headerMargin = margins.getTop();
		float footerMargin;

		// A negative top margin is taken as an absolute start that ignores the header; otherwise
		// the body starts below both the top margin and the header's bottom, e.g. max(72, 36 + 50)
		// = 86.
		if (headerMargin < 0 || header == null) {
			y = Math.abs(headerMargin);
		} else {
			y = Math.max(headerMargin, marginTop + header.getHeight());
		}

		if (section.getVerticalAlignment() == VerticalAlignment.CENTER) {
			float marginBottom = margins.getFooter();
			footerMargin = margins.getBottom();

			float margin2;

			if (footerMargin < 0 || footer == null) {
				margin2 = Math.abs(footerMargin);
			} else {
				margin2 = Math.max(footerMargin, marginBottom
						+ footer.getHeight());
			}

			float top = y;
			float bottom = section.getPageHeight() - margin2;
			// Centres the body between the two reserves: top 86, bottom 792 - 72 = 720 and body
			// 300 give y = (86 + 720 - 300) / 2 = 253, leaving 167 above and below.
			y = (top + bottom - body.getHeight()) / 2f;
		}

		body.paint(g, x, y, layoutBuffer);
	}

	public void paint(Graphics2D g, LayoutBuffer layoutBuffer) throws LayoutException {
		if (header != null) {
			paintHeader(g, layoutBuffer);
		}

		paintBody(g, layoutBuffer);

		if (footer != null) {
			paintFooter(g, layoutBuffer);
		}
	}

	public float getTopOffset() {
		return 0;
	}

	public float getHeight() {
		float h = 0;

		return h;
	}

	public void drawHorizontalRuler(Graphics2D g, Section2 section) {
		// The colour change stays on g after the ruler is drawn.
		g.setColor(Color.red);
		float top = section.getMargins().getTop();
		float height = section.getPageHeight() - top
				- section.getMargins().getBottom();

		float pageWidth = section.getPageWidth();

		// Unlike LineGroup's ruler, <= also draws a line when i equals the height.
		for (int i = 0; i <= height; i += 9) {
			if ((i / 9) % 2 == 0) {
				float num = (i / 9) * 0.125f;
				String str = Float.toString(num);

				AttributedString attributedString = new AttributedString(str);
				Font font = new Font("Arial", Font.PLAIN, 10);
				attributedString.addAttribute(TextAttribute.FONT, font);
				g.drawString(attributedString.getIterator(), 10f, i + top);
			}

			g.draw(new Line2D.Float(0f, i + top, pageWidth, i + top));
		}
	}

	public void drawVerticalRuler(Graphics2D g, Section2 section) {
		g.setColor(Color.red);
		float left = section.getMargins().getLeft();
		float width = section.getPageWidth() - left
				- section.getMargins().getRight();
		float height = section.getPageHeight();

		for (int i = 0; i <= width; i += 18) {
			if ((i / 18) % 2 == 0) {
				float num = (i / 18) * 0.25f;
				String str = Float.toString(num);

				AttributedString attributedString = new AttributedString(str);
				Font font = new Font("Arial", Font.PLAIN, 10);
				attributedString.addAttribute(TextAttribute.FONT, font);
				g.drawString(attributedString.getIterator(), i + left, 12f);
			}

			g.draw(new Line2D.Float(i + left, 0f, i + left, height));
		}
	}

	public void setPage(PdfPage page) {
		this.page = page;
	}

	public PdfPage getPage() {
		return page;
	}
}
