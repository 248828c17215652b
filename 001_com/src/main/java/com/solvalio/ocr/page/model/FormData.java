package com.solvalio.ocr.page.model;

import java.util.Vector;

/**
 * A form XObject a page's content draws, with the items of its own content.
 */
public interface FormData extends ContentItem {

	Vector<ContentItem> getItems();
}
