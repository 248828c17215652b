package com.solvalio.viewer.undo;

import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.viewer.edits.CompoundEdit;

import java.util.Vector;

/**
 * The edits of one command (such as copying fields into a grid) undone and redone as one.
 */
public class CompositeEdit extends CompoundEdit {

	public CompositeEdit(Vector<? extends UndoEdit> edits) {
		super(edits);
	}
}
