/*
 * Paragraph mark whose isVisible returns true; it keeps the base measurement and the non-spacing
 * flag.
 */
package com.solvalio.k.b.f.b.runs;

import com.solvalio.layout3.render.FieldContext;
import com.solvalio.docmodel.api.content.elements.VisibleMarkElement;

public class VisibleParagraphMark extends ParagraphMark implements VisibleMarkElement {

	public VisibleParagraphMark(FieldContext run) {
		super(run);
	}

	@Override
	public boolean isVisible() {
		return true;
	}
}
