package com.solvalio.ocr.page.model;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PageItems;

import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

/**
 * Collects the text items of a page's content that lie within an area.
 */
public class TextCollector {

	private final OcrDocument page;
	private final Rectangle2D area;

	/**
	 * @param area the area of the page collected from, or null for the whole page
	 * @param options not used; null
	 */
	public TextCollector(OcrDocument page, Rectangle2D area, Object options) {
		this.page = page;
		this.area = area;
	}

	/**
	 * @param content the page's content, as PageContentOps lists it
	 * @return the text items (OcrTextItem), in drawing order
	 */
	public Vector<OcrTextItem> collect(List<?> content) {
		Vector<OcrTextItem> text = new Vector<OcrTextItem>();
		for (Object o : content) {
			if (o instanceof PageItems.Text && ((PageItems.Text) o).getBounds() != null
					&& (area == null || area.intersects(((PageItems.Text) o).getBounds()))) {
				text.add(new OcrTextItem((PageItems.Text) o));
			}
		}
		return text;
	}
}
