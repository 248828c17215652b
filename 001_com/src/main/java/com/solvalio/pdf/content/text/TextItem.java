package com.solvalio.pdf.content.text;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A run of text of a page, as the text layout arranges it into lines and blocks.
 */
public interface TextItem {

	String getText();

	/**
	 * @return the bounds in PDF user space.
	 */
	Rectangle2D getBounds();

	/**
	 * @return the area of the characters from start to end (exclusive), in PDF user space.
	 */
	Shape getCharShape(int start, int end);
}
