/*
 * Wraps one page text item as both a text item and a content item; the run is built once in the
 * constructor, and text, bounds and character shapes all come from that run.
 */
package com.solvalio.ocr.page.model;

import com.solvalio.document.PageItems;
import com.solvalio.pdf.content.text.TextItem;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A text item of a page with the run its text operator shows.
 */
public class OcrTextItem implements TextItem, ContentItem {

	private final TextRun run;

	public OcrTextItem(PageItems.Text text) {
		this.run = new TextRun(text);
	}

	public TextRun getTextRun() {
		return run;
	}

	public String getText() {
		return run.getText();
	}

	public Rectangle2D getBounds() {
		return run.getItem().getBounds();
	}

	public Shape getCharShape(int start, int end) {
		return run.getItem().getCharShape(start, end);
	}

	/**
	 * String conversion yields the run's text rather than an object name.
	 */
	@Override
	public String toString() {
		return getText();
	}
}
