/*
 * Wraps the single character 182 in an attributed string with the caller's font attributes, and
 * measures or lays it out with TextLayout.
 */
package com.solvalio.docx.paragraph;

import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Map;

public class ParagraphMark {

	AttributedString text;
	TextLayout layout;

	public ParagraphMark(Map<? extends AttributedCharacterIterator.Attribute, ?> safcemAttributes) {
		String mark = Character.toString((char) 182);
		text = new AttributedString(mark);
		// Index 0 to 1 covers exactly the one mark character.
		text.addAttributes(safcemAttributes, 0, 1);
	}

	public float lineHeight(FontRenderContext frc) {
		// Ascent, descent and leading of a fresh layout together give the height the styled mark
		// occupies.
		TextLayout l = new TextLayout(text.getIterator(), frc);
		return l.getAscent() + l.getDescent() + l.getLeading();
	}

	/**
	 * Each call builds a new TextLayout, and the layout field is never assigned.
	 */
	public TextLayout createLayout(FontRenderContext frc) {
		return new TextLayout(text.getIterator(), frc);
	}
}
