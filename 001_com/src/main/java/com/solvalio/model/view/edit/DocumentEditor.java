package com.solvalio.model.view.edit;

/**
 * The editor of an open document as a dialog that changes the document outside its pages (its
 * security) tells it of the change: the document then counts as modified, so the window's Save
 * writes it.
 */
public interface DocumentEditor {

	void documentChanged();
}
