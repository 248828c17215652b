package com.solvalio.sfntly;

import com.google.typography.font.sfntly.Font;
import com.google.typography.font.sfntly.FontFactory;

/**
 * A subsetter that keeps every glyph at its id, emptying the glyphs not kept, so that only the
 * cmaps and tables change.
 */
public class CMapSubsetter extends Subsetter {

	public CMapSubsetter(Font font, FontFactory factory) {
		super(font, factory, false, false);
	}
}
