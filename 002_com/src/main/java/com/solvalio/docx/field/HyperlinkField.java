package com.solvalio.docx.field;

import com.solvalio.layout.attr.LinkInfo;
import com.solvalio.docx.paragraph.RunElement;

/**
 * 
 * Implementation of FieldElement supporting hyperlinking either within or
 * outside the current document.
 * 
 */
public class HyperlinkField implements FieldElement, LinkInfo {
	private boolean local;
	private String target;

	/**
	 * When built by FieldParser, target is the raw token text, so quotes from the field code are
	 * still present.
	 */
	public HyperlinkField(String target, boolean local) {
		this.target = target;
		this.local = local;
	}

	@Override
	public void accept(RunElement run) {
		// The run receives this object itself as its link target.
		run.setTarget(this);
	}

	@Override
	public String getUrl() {
		return target;
	}

	@Override
	public boolean isExternal() {
		return local;
	}

}
