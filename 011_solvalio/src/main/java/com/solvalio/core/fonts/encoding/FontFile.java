package com.solvalio.core.fonts.encoding;

/**
 * The font program of a font, as the font file it was read from: the glyphs the font can show
 * and the names its codes give them.
 */
public interface FontFile {
}
