package com.solvalio.viewer.edits;

import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.viewer.undo.UndoAction;

import java.util.List;
import java.util.Vector;

/**
 * Several edits undone and redone as one: redo makes them in their order, undo takes them back in
 * the reverse order.
 */
public class CompoundEdit extends UndoAction {

	protected final List<? extends UndoEdit> edits;

	public CompoundEdit(Vector<? extends UndoEdit> edits) {
		this.edits = edits;
	}

	/**
	 * The name the undo and redo buttons show for the whole edit.
	 */
	public void setDescription(String description) {
		setName(description);
	}

	@Override
	public void redo() {
		for (int i = 0; i < edits.size(); i++) {
			edits.get(i).redo();
		}
	}

	@Override
	public void undo() {
		for (int i = edits.size() - 1; i >= 0; i--) {
			edits.get(i).undo();
		}
	}
}
