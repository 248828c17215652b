package com.solvalio.pdf.layout;

/**
 * The positions of the glyphs a font shows for a run of character codes, laid out with the text
 * state (spacing, scaling, rise).
 */
public interface GlyphPositions {
}
