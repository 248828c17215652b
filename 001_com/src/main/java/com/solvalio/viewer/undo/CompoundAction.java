package com.solvalio.viewer.undo;

import com.solvalio.notes.undo.UndoEdit;

import java.util.List;
import java.util.Vector;

/**
 * Several edits undone and redone as one: undo takes them back last first, redo makes them again
 * in their order.
 */
public class CompoundAction extends UndoAction {

	private final Vector<UndoEdit> actions;

	public CompoundAction(List<? extends UndoEdit> actions) {
		this.actions = new Vector<UndoEdit>(actions);
	}

	public List<UndoEdit> getActions() {
		return actions;
	}

	@Override
	public void undo() {
		for (int i = actions.size() - 1; i >= 0; i--) {
			if (actions.get(i) != null) {
				actions.get(i).undo();
			}
		}
	}

	@Override
	public void redo() {
		for (UndoEdit action : actions) {
			if (action != null) {
				action.redo();
			}
		}
	}
}
