package com.solvalio.ocr.layout.items;

import com.solvalio.engine.text.items.TextItem;

/**
 * An item of a page's content, in drawing order.
 */
public interface PageItem extends TextItem {
}
