/*
 * Holds the thumbnails of the page list in display order and fires the matching list-data event
 * after each change, so an attached list repaints or resizes only the affected rows.
 */
package com.solvalio.bookmarks;

import java.util.Vector;

import javax.swing.AbstractListModel;

public class ThumbnailListModel extends AbstractListModel {
	private Vector items;

	public ThumbnailListModel() {
		items = new Vector();
	}

	public void notifyChanged(int start, int end) {
		fireContentsChanged(this, start, end);
	}

	public void clear() {
		// The last index is taken before clearing so the removal event covers the old range; an
		// empty list fires nothing.
		int end = items.size() - 1;
		items.clear();
		if (end >= 0) {
			fireIntervalRemoved(this, 0, end);
		}
	}

	public Object removeAt(int index) {
		Thumbnail removed = (Thumbnail) items.remove(index);
		fireIntervalRemoved(this, index, index);
		return removed;
	}

	public Object getElementAt(int index) {
		return items.get(index);
	}

	public int getSize() {
		return items.size();
	}

	public void addItem(Thumbnail thumbnail) {
		int index = items.size();
		items.add(thumbnail);
		fireIntervalAdded(this, index, index);
	}

	public void insertItem(int index, Thumbnail thumbnail) {
		items.insertElementAt(thumbnail, index);
		fireIntervalAdded(this, index, index);
	}
}
