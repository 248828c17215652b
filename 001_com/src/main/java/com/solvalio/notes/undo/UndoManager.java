package com.solvalio.notes.undo;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Vector;

/**
 * The undo and redo stacks of a viewer's document. addEdit makes a change and records it,
 * registerEdit records a change already made; a new edit clears the redo stack.
 */
public class UndoManager {

	private final Deque<UndoEdit> undoStack = new ArrayDeque<UndoEdit>();
	private final Deque<UndoEdit> redoStack = new ArrayDeque<UndoEdit>();
	private final Vector<UndoListener> listeners = new Vector<UndoListener>();

	public void addListener(UndoListener listener) {
		listeners.add(listener);
	}

	/**
	 * Makes the change of an edit and records it.
	 */
	public void addEdit(UndoEdit edit) {
		edit.redo();
		registerEdit(edit);
	}

	/**
	 * Records an edit whose change is already made.
	 */
	public void registerEdit(UndoEdit edit) {
		undoStack.push(edit);
		redoStack.clear();
		editsChanged();
	}

	/**
	 * Takes back the last change; nothing happens when there is none.
	 */
	public void undo() {
		UndoEdit edit = undoStack.poll();
		if (edit != null) {
			edit.undo();
			redoStack.push(edit);
			editsChanged();
		}
	}

	/**
	 * Makes the last change taken back again; nothing happens when there is none.
	 */
	public void redo() {
		UndoEdit edit = redoStack.poll();
		if (edit != null) {
			edit.redo();
			undoStack.push(edit);
			editsChanged();
		}
	}

	/**
	 * The edit undo takes back, or null.
	 */
	public UndoEdit peekUndo() {
		return undoStack.peek();
	}

	/**
	 * The edit redo makes again, or null.
	 */
	public UndoEdit peekRedo() {
		return redoStack.peek();
	}

	/**
	 * Forgets all edits.
	 */
	public void clear() {
		undoStack.clear();
		redoStack.clear();
		editsChanged();
	}

	public void discardAllEdits() {
		clear();
	}

	/**
	 * Drops the undo and redo history, after a change that cannot be undone.
	 */
	public void clearUndoList() {
		clear();
	}

	/**
	 * Tells the listeners that the edits changed.
	 */
	protected void editsChanged() {
		for (UndoListener listener : new Vector<UndoListener>(listeners)) {
			listener.undoStateChanged();
		}
	}
}
