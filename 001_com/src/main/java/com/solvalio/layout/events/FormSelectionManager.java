package com.solvalio.layout.events;

import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The form fields selected in a document view, and the listeners told when the selection changes
 * or is cleared.
 */
public class FormSelectionManager {

	private final CopyOnWriteArrayList<FormSelectionListener> listeners = new CopyOnWriteArrayList<FormSelectionListener>();
	private Vector<Object> selection = new Vector<Object>();

	public void addListener(FormSelectionListener listener) {
		listeners.addIfAbsent(listener);
	}

	/**
	 * @return the selected fields; empty when none is selected
	 */
	public Vector<Object> getSelection() {
		return selection;
	}

	/**
	 * Selects the fields; an empty or null selection clears it.
	 */
	public void setSelection(Vector<Object> fields) {
		selection = fields == null ? new Vector<Object>() : new Vector<Object>(fields);
		for (FormSelectionListener listener : listeners) {
			if (selection.isEmpty()) {
				listener.formSelectionCleared();
			} else {
				listener.formSelectionChanged();
			}
		}
	}
}
