package com.solvalio.notes.util;

import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.notes.undo.UndoManager;

/**
 * The undo manager of a NotesViewer: every edit added, undone or redone changes the viewer's
 * document, so the document is marked modified; an edit added marks it before the listeners hear
 * of the edit, since they read the mark (Save's state), also when the edit comes from another thread.
 */
public class NotesUndoManager extends com.solvalio.notes.edit.NotesUndoManager {

	private final NotesViewer viewer;

	public NotesUndoManager(NotesViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void addEdit(UndoEdit edit) {
		viewer.setModified(true);
		super.addEdit(edit);
	}

	/**
	 * Records an edit whose change is already made.
	 */
	public void push(UndoEdit edit) {
		viewer.setModified(true);
		registerEdit(edit);
	}

	@Override
	public void addAction(UndoEdit action) {
		push(action);
	}

	@Override
	public void undo() {
		boolean had = peekUndo() != null;
		super.undo();
		if (had) {
			viewer.setModified(true);
		}
	}

	@Override
	public void redo() {
		boolean had = peekRedo() != null;
		super.redo();
		if (had) {
			viewer.setModified(true);
		}
	}
}
