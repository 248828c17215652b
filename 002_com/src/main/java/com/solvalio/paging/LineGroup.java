/*
 * Stacks padded blocks vertically as one Block, and also draws debugging rulers over a section's
 * page. The height is the sum of the item heights, added up once in the constructor, and paint
 * walks the same list from top to bottom.
 */
package com.solvalio.paging;

import com.solvalio.layout.Section2;
import com.solvalio.layout2.PaddedBlock;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.geom.Line2D;
import java.text.AttributedString;
import java.util.Iterator;
import java.util.List;

public class LineGroup implements Block {
	private List<? extends PaddedBlock> items;
	/**
	 * Fixed at construction, so later changes to the list are not reflected; an empty list gives
	 * 0.
	 */
	private float totalHeight = 0;

	public LineGroup(List<? extends PaddedBlock> items) {
		if (items == null) {
			throw new IllegalArgumentException("params can't be null");
		}

		this.items = items;
		Iterator<? extends PaddedBlock> it = items.iterator();

		while (it.hasNext()) {
			PaddedBlock block = it.next();
			totalHeight += block.getHeight();
		}
	}

	public void paint(Graphics2D g, float x, float y, LayoutBuffer layoutBuffer)
			throws LayoutException {
		Iterator<? extends PaddedBlock> it = items.iterator();

		while (it.hasNext()) {
			PaddedBlock block = it.next();
			// The height is read before painting, and each block starts where the previous one
			// ended, e.g. heights 12 and 20 from y=100 paint at 100 and 112.
			float bh = block.getHeight();

			block.paint(g, x, y, layoutBuffer);

			y += bh;
		}
	}

	public float getTopOffset() {
		return 0;
	}

	public float getHeight() {
		return totalHeight;
	}

	public void drawHorizontalRuler(Graphics2D g, Section2 section) {
		float top = section.getMargins().getTop();
		float height = section.getPageHeight() - top
				- section.getMargins().getBottom();
		float pageWidth = section.getPageWidth();

		// A line every 9 units through the body height (strict <, so no line at i equal to the
		// height), labelled on every second line: integer division makes i=18 show (18/9)*0.125 =
		// 0.25.
		for (int i = 0; i < height; i += 9) {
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
		float left = section.getMargins().getLeft();
		float width = section.getPageWidth() - left
				- section.getMargins().getRight();
		float height = section.getPageHeight();

		// The same scheme across the text width: a line every 18 units and a label every 36, so
		// i=36 shows 0.5 at y=12.
		for (int i = 0; i < width; i += 18) {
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
}
