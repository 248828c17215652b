package com.solvalio.history.commands;

import com.solvalio.notes.undo.UndoEdit;

import java.util.Vector;

/**
 * Several edits undone and redone as one: undo takes them back last first, redo makes them again
 * first first. The name is that of the first edit.
 */
public class CompositeCommand implements UndoEdit {
	private final Vector<UndoEdit> edits;

	public CompositeCommand(Vector<UndoEdit> edits) {
		this.edits = edits;
	}

	@Override
	public String getName() {
		return edits.isEmpty() ? null : edits.get(0).getName();
	}

	@Override
	public void undo() {
		for (int i = edits.size() - 1; i >= 0; i--) {
			edits.get(i).undo();
		}
	}

	@Override
	public void redo() {
		for (int i = 0; i < edits.size(); i++) {
			edits.get(i).redo();
		}
	}
}
