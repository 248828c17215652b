package com.solvalio.notes.edit;

import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.notes.undo.UndoManager;

/**
 * The undo stacks of a notes viewer's document, with the actions that are recorded after their
 * change is made (a flatten, a paste).
 */
public class NotesUndoManager extends UndoManager {

	/**
	 * Records an action whose change is already made.
	 */
	public void addAction(UndoEdit action) {
		registerEdit(action);
	}
}
