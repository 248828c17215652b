package com.solvalio.pdf.content.text;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Text elements kept together, such as the lines of a block.
 */
public class TextGroup extends TextElement implements TextContainer {

	/**
	 * A selection whose start or end lies outside the text, or whose end comes before its start.
	 */
	public static class InvalidRangeException extends Exception {

		private static final long serialVersionUID = 1L;

		public InvalidRangeException(String message) {
			super(message);
		}
	}

	private final List<TextElement> elements = new ArrayList<TextElement>();

	public void add(TextElement element) {
		elements.add(element);
	}

	public List<TextElement> getElements() {
		return elements;
	}

	@Override
	public List<TextElement> getChildren() {
		return elements;
	}

	/**
	 * The elements' text, a line break between two.
	 */
	@Override
	public void appendText(StringBuffer buffer) {
		for (int i = 0; i < elements.size(); i++) {
			if (i > 0) {
				buffer.append('\n');
			}
			elements.get(i).appendText(buffer);
		}
	}

	@Override
	public Rectangle2D getBounds() {
		Rectangle2D r = null;
		for (TextElement e : elements) {
			Rectangle2D b = e.getBounds();
			if (b != null) {
				r = r == null ? (Rectangle2D) b.clone() : r.createUnion(b);
			}
		}
		return r;
	}
}
