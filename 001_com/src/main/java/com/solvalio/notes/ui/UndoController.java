package com.solvalio.notes.ui;

import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.notes.undo.UndoManager;

/**
 * An undo manager that performs commands: the change is made and then recorded for undo.
 */
public class UndoController extends UndoManager {

	public void perform(UndoEdit command) {
		addEdit(command);
	}
}
