/*
 * Wraps a TextRunBlock built from field-code runs and forwards every text and annotation request
 * to it, so one attributed string serves layout and plain-text output.
 */
package com.solvalio.docx.runs;

import com.solvalio.docx.layout.items.TextSource;
import com.solvalio.docx.layout.items.drawables.FieldCode;
import com.solvalio.docx.layout.items.drawables.LayoutItem;
import com.solvalio.docx.parts.options.BookmarkInfo;
import com.solvalio.layout.boxes.text.blocks.TextBlock;
import com.solvalio.word.WordException;

import java.text.AttributedString;
import java.util.List;

/**
 * Layout item holding a block of text runs.
 */
public class TextBlockDrawable implements TextSource, LayoutItem {
	private TextRunBlock delegate;

	public TextBlockDrawable(List<? extends FieldCode> runs) throws WordException {
		delegate = new TextRunBlock(runs);
	}

	@Override
	public TextBlock createTextBlock() {
		// Each call builds a fresh TextBlock over the delegate's current attributed string.
		return new TextBlock(delegate.getAttributedString());
	}

	@Override
	public AttributedString getAttributedString() {
		return delegate.getAttributedString();
	}

	public void setContent(List<BookmarkInfo> annots) {
		delegate.addAnnotations(annots);
	}

	@Override
	public void appendTo(StringBuilder sb) {
		delegate.appendTo(sb);
	}

}
