package com.solvalio.widgets.icons;

/**
 * The tag label icon under the name the structure tree imports.
 */
public class TagIcon extends com.solvalio.mb.icons.TagIcon {

	public TagIcon(int size) {
		super(size);
	}
}
