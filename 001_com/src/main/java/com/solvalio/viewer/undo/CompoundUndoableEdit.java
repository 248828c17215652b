package com.solvalio.viewer.undo;

import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdf.PDFException;

import java.util.List;
import java.util.Vector;

/**
 * Several edits made, undone and made again as one step: undo takes them back last first. The
 * name shown is the one set here, else the first edit's.
 */
public class CompoundUndoableEdit implements UndoEdit {
	private final Vector<UndoEdit> edits;
	private String presentationName;

	public CompoundUndoableEdit(List<? extends UndoEdit> edits) {
		this.edits = new Vector<UndoEdit>(edits);
	}

	public void setPresentationName(String presentationName) {
		this.presentationName = presentationName;
	}

	/**
	 * Makes the edits for the first time.
	 */
	public void perform() throws PDFException {
		redo();
	}

	@Override
	public String getName() {
		if (presentationName != null) {
			return presentationName;
		}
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
		for (UndoEdit edit : edits) {
			edit.redo();
		}
	}
}
