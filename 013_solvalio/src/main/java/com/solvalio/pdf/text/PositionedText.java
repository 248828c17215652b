package com.solvalio.pdf.text;

import com.solvalio.pdf.layout.GlyphPositions;

/**
 * The glyph positions a text font lays out for a run of character codes with the text state.
 */
public interface PositionedText extends GlyphPositions {
}
