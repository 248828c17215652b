package com.solvalio.pdfa.fonts;

/**
 * Something that can tell the key of the font it belongs to.
 */
public interface FontKeySource {
	FontKey getKey();
}
