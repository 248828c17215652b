package com.solvalio.ocr.edit.content;

/**
 * A drawn image.
 */
public interface ImageData extends ContentObject {
}
