package com.solvalio.core.page.content;

/**
 * A path a page's content fills or strokes.
 */
public interface PathData extends ContentElement {
}
