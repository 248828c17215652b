package com.solvalio.layout.events;

/**
 * Told when the selection of form fields in a document view changes or is cleared.
 */
public interface FormSelectionListener {

	public void formSelectionChanged();

	public void formSelectionCleared();
}
