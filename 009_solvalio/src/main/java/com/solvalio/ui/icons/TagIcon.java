package com.solvalio.ui.icons;

import java.awt.Color;

/**
 * The tag glyph drawn in a given colour, for a tag shown on a coloured banner.
 */
public class TagIcon extends com.solvalio.mb.icons.TagIcon {

	public TagIcon(int size, Color color) {
		super(size);
		this.color = color;
	}
}
