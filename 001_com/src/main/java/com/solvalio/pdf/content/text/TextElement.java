package com.solvalio.pdf.content.text;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A line of text or a group of them; positions count the characters of its text from 0.
 */
public abstract class TextElement {

	/**
	 * A selected part of the text: its area in PDF user space.
	 */
	public static class Selection {
		public Shape shape;
	}

	/**
	 * A place in the text: before the character with this index.
	 */
	public static class Position {
		private final int index;

		public Position(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	/**
	 * Appends the element's text.
	 */
	public abstract void appendText(StringBuffer buffer);

	/**
	 * @return the bounds in PDF user space, or null when the element is empty.
	 */
	public abstract Rectangle2D getBounds();

	public Position getPosition(int index) {
		return new Position(index);
	}
}
