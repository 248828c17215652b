package com.solvalio.pdfViewer.undo;

import com.solvalio.notes.undo.UndoEdit;

/**
 * An edit of the undo list with the name it is shown under.
 */
public interface UndoableAction extends UndoEdit {

	void setName(String name);
}
