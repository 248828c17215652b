package com.solvalio.editing;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.undo.UndoManager;

/**
 * A viewer whose document's page content can be edited: the content tree and the property
 * actions work on its document.
 */
public interface EditingViewer {

	PdfDocumentReader getDocument();

	/**
	 * The undo history the content edits are recorded in; its changes update Save. A viewer
	 * without one of its own records them in one that is not kept.
	 */
	default UndoManager getUndoManager() {
		return new UndoManager();
	}
}
