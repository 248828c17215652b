package com.solvalio.ocr.layout.items;

/**
 * A filled or stroked path.
 */
public interface PathData extends PageItem {
}
