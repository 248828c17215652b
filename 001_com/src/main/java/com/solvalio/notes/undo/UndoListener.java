package com.solvalio.notes.undo;

/**
 * Hears that an undo manager's edits changed: an edit was added, undone or redone, or the edits
 * were cleared.
 */
public interface UndoListener {

	public void undoStateChanged();
}
