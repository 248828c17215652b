package com.solvalio.notes.edit;

import com.solvalio.notes.undo.UndoEdit;

/**
 * The undo stacks of a notes viewer's document, with the actions that are recorded after their
 * change is made (a flatten, a paste).
 */
public class NotesUndoManager extends UndoController {

	/**
	 * Records an action whose change is already made.
	 */
	public void addAction(UndoEdit action) {
		registerEdit(action);
	}
}
