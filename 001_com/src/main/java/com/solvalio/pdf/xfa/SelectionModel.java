/*
 * Holds the current selection and tells its listeners: setSelectedItems replaces the selection and
 * sends it, and fireItemChanged reports a change to one item.
 */
package com.solvalio.pdf.xfa;

import java.util.Vector;

/**
 * The components selected in a document, and the listeners told of their changes.
 */
public class SelectionModel {

	private final Vector<SelectionItem> selected = new Vector<SelectionItem>();
	private final Vector<SelectionListener> listeners = new Vector<SelectionListener>();

	public Vector<SelectionItem> getSelectedItems() {
		// This is the live vector, not a copy, so callers see later changes.
		return selected;
	}

	public void setSelectedItems(Vector<SelectionItem> items) {
		// The input is copied before clearing, so passing the live vector from getSelectedItems
		// does not empty the selection.
		Vector<SelectionItem> copy = (items == null) ? null : new Vector<SelectionItem>(items);
		selected.clear();
		if (copy != null) {
			selected.addAll(copy);
		}
		// Listeners are notified from a copy, so one that adds or removes listeners while being
		// notified does not disturb the loop.
		for (SelectionListener l : new Vector<SelectionListener>(listeners)) {
			l.selectionChanged(selected.isEmpty() ? null : selected);
		}
	}

	public void clear() {
		setSelectedItems(null);
	}

	public void fireItemChanged(SelectionItem item) {
		for (SelectionListener l : new Vector<SelectionListener>(listeners)) {
			l.selectionItemChanged(item);
		}
	}

	public void addSelectionListener(SelectionListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeSelectionListener(SelectionListener listener) {
		listeners.remove(listener);
	}
}
