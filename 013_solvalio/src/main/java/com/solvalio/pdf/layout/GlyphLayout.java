package com.solvalio.pdf.layout;

/**
 * The measured layout of the glyphs a font shows for a run of character codes.
 */
public interface GlyphLayout {
}
