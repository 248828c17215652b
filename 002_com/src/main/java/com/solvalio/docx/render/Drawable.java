package com.solvalio.docx.render;

/**
 * A run of a paragraph whose content items are laid out and drawn.
 */
public interface Drawable {
}
