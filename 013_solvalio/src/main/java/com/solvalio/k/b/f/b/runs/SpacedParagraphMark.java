/*
 * Paragraph mark whose isSpacing returns true; it keeps the base width and the not-visible flag.
 */
package com.solvalio.k.b.f.b.runs;

import com.solvalio.layout3.render.FieldContext;
import com.solvalio.docmodel.api.content.elements.SpacedMarkElement;

public class SpacedParagraphMark extends ParagraphMark implements SpacedMarkElement {

	public SpacedParagraphMark(FieldContext run) {
		super(run);
	}

	@Override
	public boolean isSpacing() {
		return true;
	}
}
