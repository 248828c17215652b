/*
 * Symbol run handled as a paragraph mark, inheriting the pilcrow measurement and both flags.
 */
package com.solvalio.k.b.f.b.runs;

import com.solvalio.docmodel.api.content.elements.SymbolElement;
import com.solvalio.docmodel.docx.paragraph.SymbolRunContext;

public class SymbolRun extends ParagraphMark implements SymbolElement {

	public SymbolRun(SymbolRunContext run) {
		super(run);
	}
}
