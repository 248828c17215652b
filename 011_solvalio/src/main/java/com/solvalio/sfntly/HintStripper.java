package com.solvalio.sfntly;

import com.google.typography.font.sfntly.Font;
import com.google.typography.font.sfntly.FontFactory;

/**
 * A subsetter that keeps all glyphs and cmaps and drops the glyph instructions.
 */
public class HintStripper extends Subsetter {

	public HintStripper(Font font, FontFactory factory) {
		super(font, factory, false, true);
	}
}
