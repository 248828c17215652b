package com.solvalio.core.page.content;

/**
 * An image a page's content draws.
 */
public interface ImageData extends ContentElement {
}
