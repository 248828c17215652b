/*
 * Paragraph mark built from a RunParser, which the base class uses as its formatting context; it
 * reports not visible.
 */
package com.solvalio.k.b.f.b.runs;

import com.solvalio.docmodel.api.content.elements.PlainMarkElement;
import com.solvalio.k.b.paragraph.RunParser;

public class PlainParagraphMark extends ParagraphMark implements PlainMarkElement {

	public PlainParagraphMark(RunParser run) {
		super(run);
	}

	@Override
	public boolean isVisible() {
		return false;
	}
}
