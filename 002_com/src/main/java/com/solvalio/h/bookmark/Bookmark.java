/*
 * Holds a bookmark's name and numeric id, taken from a CTBookmark or given directly, and exposes
 * them as the title and index that section items and navigation anchors read.
 */
package com.solvalio.h.bookmark;

import com.solvalio.layout.attr.SectionItem;
import com.solvalio.layout.render.nav.target.Anchor;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;

public class Bookmark implements SectionItem, Anchor {
	private String name;
	private int id;

	public Bookmark(CTBookmark bm) {
		name = bm.getName();
		id = bm.getId().intValue();
	}

	public Bookmark(String name, int id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public int getIndex() {
		return id;
	}
}
