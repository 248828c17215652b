package com.solvalio.ocr.layout.items;

/**
 * A drawn image.
 */
public interface ImageData extends PageItem {
}
