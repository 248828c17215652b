package com.solvalio.pdf.rendering;

/**
 * Content that is drawn by replaying the operations parsed from its content streams.
 */
public interface Renderable {
}
