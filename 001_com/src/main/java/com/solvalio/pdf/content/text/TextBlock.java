package com.solvalio.pdf.content.text;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of a paragraph or column of text, top to bottom.
 */
public class TextBlock extends TextGroup {

	public List<TextLine> getLines() {
		List<TextLine> lines = new ArrayList<TextLine>();
		for (TextElement e : getElements()) {
			if (e instanceof TextLine) {
				lines.add((TextLine) e);
			}
		}
		return lines;
	}
}
