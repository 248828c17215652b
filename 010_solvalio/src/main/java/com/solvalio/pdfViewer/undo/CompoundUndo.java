/*
 * Accepts a list of any UndoEdit subtype and hands it straight to the CompoundUndoableEdit
 * constructor, adding no behaviour of its own.
 */
package com.solvalio.pdfViewer.undo;

import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.viewer.undo.CompoundUndoableEdit;

import java.util.List;

/**
 * Edits undone and redone as one.
 */
public class CompoundUndo extends CompoundUndoableEdit {

	public CompoundUndo(List<? extends UndoEdit> edits) {
		super(edits);
	}
}
