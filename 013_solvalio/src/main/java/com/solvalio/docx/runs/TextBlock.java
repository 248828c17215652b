/*
 * Turns a list of field runs into a text-block layout item. The AttributedTextBuilder made in the
 * constructor does all text and attribute work, and each method delegates to it. createNode pairs
 * the builder's current attributed string with the default font name given at construction.
 */
package com.solvalio.docx.runs;

import com.solvalio.docx.layout.items.AttributedTextSource;
import com.solvalio.docx.layout.items.inline.FieldCode;
import com.solvalio.docx.layout.items.inline.LayoutItem;
import com.solvalio.docx.parts.options.BookmarkInfo;
import com.solvalio.render.layout.tree.nodes.TextBlockNode;
import com.solvalio.word.WordException;

import java.text.AttributedString;
import java.util.List;

public class TextBlock implements AttributedTextSource, LayoutItem {
	private AttributedTextBuilder textContent;
	private String fontName;

	public TextBlock(List<? extends FieldCode> runs, String defaultFontName) throws WordException {
		textContent = new AttributedTextBuilder(runs);
		fontName = defaultFontName;
	}

	@Override
	public TextBlockNode createNode() {
		return new TextBlockNode(textContent.getAttributedString(), fontName);
	}

	/**
	 * Annotations are added to the builder's attributed string in place, so nodes created
	 * afterwards carry them.
	 */
	public void addAnnotations(List<BookmarkInfo> annotations) {
		textContent.addAnnotations(annotations);
	}

	@Override
	public AttributedString getAttributedString() {
		return textContent.getAttributedString();
	}

	@Override
	public void appendText(StringBuilder sb) {
		textContent.appendText(sb);
	}

}
