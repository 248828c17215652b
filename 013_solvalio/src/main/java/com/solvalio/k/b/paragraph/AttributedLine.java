/*
 * Holds a list label as styled text with an alignment, and hands both back unchanged through the
 * ListLabel getters.
 */
package com.solvalio.k.b.paragraph;

import com.solvalio.doc.api.Alignment;
import com.solvalio.doc.api.ListLabel;
import com.solvalio.doc.api.inline.items.BreakItem;
import com.solvalio.doc.api.inline.items.FieldCode;
import com.solvalio.doc.api.inline.items.LayoutItem;

import java.text.AttributedString;

public class AttributedLine implements ListLabel {
	private AttributedString text;
	Alignment alignment;

	public AttributedLine(AttributedString text, Alignment alignment) {
		this.text = text;
		this.alignment = alignment;
	}

	@Override
	public AttributedString getText() {
		return text;
	}

	@Override
	public Alignment getAlignment() {
		return alignment;
	}

	public LayoutItem visitRun(LayoutItem ctr) {
		return null;
	}

	public LayoutItem visitBreak(BreakItem rb) {
		return null;
	}

	public LayoutItem visitTab(FieldCode rt) {
		return null;
	}

	/**
	 * Emptiness depends only on whether the text is null, so an AttributedString with no
	 * characters still counts as non-empty.
	 */
	@Override
	public boolean isEmpty() {
		if (text == null) {
			return true;
		}

		return false;
	}

}
