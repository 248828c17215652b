package com.solvalio.pdf.content.text;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import com.solvalio.pdf.content.operators.TextOperator;

/**
 * The text items of one line, left to right; its text is theirs one after the other.
 */
public class TextLine extends TextElement {

	private final List<TextItem> items = new ArrayList<TextItem>();
	private final List<TextOperator> operators = new ArrayList<TextOperator>();

	public void add(TextItem item) {
		add(item, null);
	}

	/**
	 * Adds the item, shown by the operator of the page's content (or null).
	 */
	public void add(TextItem item, TextOperator operator) {
		items.add(item);
		operators.add(operator);
	}

	/**
	 * The characters of the line, each with the operator that shows it.
	 */
	public List<TextChar> getChars() {
		List<TextChar> chars = new ArrayList<TextChar>();
		for (int i = 0; i < items.size(); i++) {
			for (int c = 0; c < items.get(i).getText().length(); c++) {
				chars.add(new TextChar(operators.get(i)));
			}
		}
		return chars;
	}

	public List<TextItem> getTextItems() {
		return items;
	}

	@Override
	public void appendText(StringBuffer buffer) {
		for (TextItem item : items) {
			buffer.append(item.getText());
		}
	}

	@Override
	public Rectangle2D getBounds() {
		Rectangle2D r = null;
		for (TextItem item : items) {
			Rectangle2D b = item.getBounds();
			if (b != null) {
				r = r == null ? (Rectangle2D) b.clone() : r.createUnion(b);
			}
		}
		return r;
	}

	/**
	 * Sets the selection to the area of the characters from start to end (exclusive).
	 *
	 * @throws TextGroup.InvalidRangeException when the range is not within the line's text
	 */
	public void select(Selection selection, Position start, Position end) throws TextGroup.InvalidRangeException {
		StringBuffer text = new StringBuffer();
		appendText(text);
		int from = start.getIndex();
		int to = end.getIndex();
		if (from < 0 || to > text.length() || from > to) {
			throw new TextGroup.InvalidRangeException("Range " + from + ".." + to + " is not within 0.." + text.length()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		Area area = new Area();
		int offset = 0;
		for (TextItem item : items) {
			int length = item.getText().length();
			int s = Math.max(from, offset);
			int e = Math.min(to, offset + length);
			if (s < e) {
				area.add(new Area(item.getCharShape(s - offset, e - offset)));
			}
			offset += length;
		}
		selection.shape = area;
	}
}
