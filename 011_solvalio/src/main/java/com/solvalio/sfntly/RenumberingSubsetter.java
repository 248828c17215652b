package com.solvalio.sfntly;

import com.google.typography.font.sfntly.Font;
import com.google.typography.font.sfntly.FontFactory;

/**
 * A subsetter that numbers the kept glyphs anew, in the order of the glyph list.
 */
public class RenumberingSubsetter extends Subsetter {

	public RenumberingSubsetter(Font font, FontFactory factory) {
		super(font, factory, true, false);
	}
}
