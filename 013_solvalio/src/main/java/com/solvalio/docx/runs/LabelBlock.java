/*
 * Exposes text built from a list of field runs as a label layout item. All text and attribute work
 * is done by the AttributedTextBuilder made in the constructor, and every method delegates to it.
 * Annotations are added to the same attributed string that createNode hands to a LabelNode.
 */
package com.solvalio.docx.runs;

import com.solvalio.docx.layout.items.AttributedTextSource;
import com.solvalio.docx.layout.items.inline.FieldCode;
import com.solvalio.docx.layout.items.inline.LayoutItem;
import com.solvalio.docx.parts.options.BookmarkInfo;
import com.solvalio.render.layout.tree.nodes.LabelNode;
import com.solvalio.word.WordException;

import java.text.AttributedString;
import java.util.List;

public class LabelBlock implements AttributedTextSource, LayoutItem {
	private AttributedTextBuilder textContent;

	public LabelBlock(List<? extends FieldCode> fields) throws WordException {
		textContent = new AttributedTextBuilder(fields);
	}

	@Override
	public LabelNode createNode() {
		return new LabelNode(textContent.getAttributedString());
	}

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
