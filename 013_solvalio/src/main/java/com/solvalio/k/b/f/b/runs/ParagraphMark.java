/*
 * Models a paragraph mark as a single pilcrow character drawn with a run's formatting. Both
 * measureWidth and getAttributedString build the one-character text with the run's current
 * attributes. The base class reports the mark neither visible nor spacing, and subclasses override
 * these flags.
 */
package com.solvalio.k.b.f.b.runs;

import com.solvalio.layout3.render.FieldContext;
import com.solvalio.docmodel.api.content.elements.MarkElement;
import com.solvalio.word.WordException;

import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.text.AttributedString;

public class ParagraphMark implements MarkElement {
	private static final char PARAGRAPH_MARK = '\u00B6';
	/**
	 * Package-private so subclasses in this package share the same formatting source.
	 */
	FieldContext font;

	public ParagraphMark(FieldContext run) {
		font = run;
	}

	@Override
	public float measureWidth(FontRenderContext frc) throws WordException {
		// Width is the TextLayout advance of the pilcrow in the given render context, so it varies
		// with the font attributes and the context.
		TextLayout tl = new TextLayout(String.valueOf(PARAGRAPH_MARK), font.getAttributes(), frc);
		return tl.getAdvance();
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	public AttributedString getAttributedString() throws WordException {
		return new AttributedString(String.valueOf(PARAGRAPH_MARK), font.getAttributes());
	}

	@Override
	public boolean isSpacing() {
		return false;
	}
}
