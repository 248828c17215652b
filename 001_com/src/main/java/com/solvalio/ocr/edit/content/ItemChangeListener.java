package com.solvalio.ocr.edit.content;

/**
 * Told when a content item changes or is removed.
 */
public interface ItemChangeListener {

	/**
	 * @param newInsert true when the change put a new item into the content
	 */
	void itemChanged(ContentItem item, boolean newInsert);

	void itemRemoved(ContentItem item);
}
