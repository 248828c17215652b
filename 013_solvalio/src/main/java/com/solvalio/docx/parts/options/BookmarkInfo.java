/*
 * Holds a bookmark's name and numeric id, serving them as the reference target and the anchor
 * index.
 */
package com.solvalio.docx.parts.options;

import com.solvalio.k.attributes.Reference;
import com.solvalio.layout.render.nav.target.Anchor;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;

public class BookmarkInfo implements Reference, Anchor {
	/**
	 * name of bookmark
	 */
	private String name;
	/**
	 * id of bookmark
	 */
	private int id;

	public BookmarkInfo(CTBookmark headerBookmark) {
		name = headerBookmark.getName();
		// BigInteger.intValue keeps only the low 32 bits for ids outside int range.
		id = headerBookmark.getId().intValue();
	}

	public BookmarkInfo(String string, int i) {
		this.name = string;
		this.id = i;
	}

	@Override
	public String getTarget() {
		return name;
	}

	@Override
	public int getIndex() {
		return id;
	}

}
