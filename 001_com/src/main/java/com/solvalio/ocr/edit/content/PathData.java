package com.solvalio.ocr.edit.content;

/**
 * A filled or stroked path.
 */
public interface PathData extends ContentObject {
}
