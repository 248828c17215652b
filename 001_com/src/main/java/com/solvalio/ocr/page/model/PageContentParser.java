package com.solvalio.ocr.page.model;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PageItems;
import com.solvalio.ocr.layout.items.PageItem;

import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

/**
 * Turns the content of a page, as PageContentOps lists it, into content items: images, forms
 * (with their own items), text and paths.
 */
public class PageContentParser {

	private final OcrDocument page;

	/**
	 * @param options not used; null
	 */
	public PageContentParser(OcrDocument page, Object options) {
		this.page = page;
	}

	public Vector<ContentItem> parse(List<?> content) {
		Vector<ContentItem> items = new Vector<ContentItem>();
		for (Object o : content) {
			if (o instanceof PageItem) {
				items.add(wrap((PageItem) o));
			}
		}
		return items;
	}

	private ContentItem wrap(final PageItem item) {
		if (item instanceof PageItems.Image) {
			return new Image(item);
		} else if (item instanceof PageItems.Form) {
			final Vector<ContentItem> children = new Vector<ContentItem>();
			for (PageItem child : ((PageItems.Form) item).getItems()) {
				children.add(wrap(child));
			}
			return new FormData() {
				public Rectangle2D getBounds() {
					return item.getBounds();
				}

				public Vector<ContentItem> getItems() {
					return children;
				}
			};
		} else if (item instanceof PageItems.Text) {
			return new OcrTextItem((PageItems.Text) item);
		}
		return new ContentItem() {
			public Rectangle2D getBounds() {
				return item.getBounds();
			}
		};
	}

	/**
	 * An image of the page. The stamps of an unregistered copy go over its text, so an image
	 * is kept as it is.
	 */
	private static class Image implements ImageData {

		private final PageItem item;

		Image(PageItem item) {
			this.item = item;
		}

		public Rectangle2D getBounds() {
			return item.getBounds();
		}

		public void process() {
			// The image is written unchanged.
		}
	}
}
