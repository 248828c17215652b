package com.solvalio.doc.text;

import com.solvalio.docx.layout.Alignment;
import com.solvalio.layout.render.content.item.BaseVisitor;

import java.text.AttributedString;

/**
 * A piece of styled text laid out as one run, such as a list label, with the alignment it is
 * placed by.
 */
public interface AttributedText extends BaseVisitor {
	AttributedString getText();

	Alignment getAlignment();
}
