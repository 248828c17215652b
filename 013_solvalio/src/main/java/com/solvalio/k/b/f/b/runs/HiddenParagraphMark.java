/*
 * Paragraph mark typed as hidden; it keeps the base measurement and reports itself not visible.
 */
package com.solvalio.k.b.f.b.runs;

import com.solvalio.layout3.render.FieldContext;
import com.solvalio.docmodel.api.content.elements.HiddenMarkElement;

public class HiddenParagraphMark extends ParagraphMark implements HiddenMarkElement {

	public HiddenParagraphMark(FieldContext run) {
		super(run);
	}

	@Override
	public boolean isVisible() {
		return false;
	}
}
