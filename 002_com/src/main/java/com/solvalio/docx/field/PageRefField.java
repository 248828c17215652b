package com.solvalio.docx.field;

import com.solvalio.docx.paragraph.RunElement;

/**
 * 
 * FieldElement implementation for Field type PAGEREF that links to a bookmark.
 * 
 */
public class PageRefField implements FieldElement {
	private String bookmark;

	public PageRefField(String bookmark) {
		this.bookmark = bookmark;
	}

	@Override
	public void accept(RunElement run) {
		// The run receives the field itself; the bookmark name is read back through getBookmark().
		run.setOwner(this);
	}

	public String getBookmark() {
		return bookmark;
	}

}
