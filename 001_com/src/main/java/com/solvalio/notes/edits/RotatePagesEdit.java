package com.solvalio.notes.edits;

import com.solvalio.document.OcrDocument;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.viewer.undo.UndoAction;

/**
 * Pages turned: redo gives each page its new rotation, undo its old one. The viewer then lays
 * the pages out at their turned sizes and draws them again.
 */
public class RotatePagesEdit extends UndoAction {

	private final NotesViewer viewer;
	private final OcrDocument[] pages;
	private final int[] oldRotations;
	private final int[] newRotations;

	/**
	 * @throws PDFException when the arrays do not give one old and one new rotation per page
	 */
	public RotatePagesEdit(NotesViewer viewer, OcrDocument[] pages, int[] oldRotations, int[] newRotations) throws PDFException {
		if (oldRotations.length != pages.length || newRotations.length != pages.length) {
			throw new PDFException("One old and one new rotation per page");
		}
		this.viewer = viewer;
		this.pages = pages;
		this.oldRotations = oldRotations;
		this.newRotations = newRotations;
	}

	@Override
	public void undo() {
		apply(oldRotations);
	}

	@Override
	public void redo() {
		apply(newRotations);
	}

	private void apply(int[] rotations) {
		for (int i = 0; i < pages.length; i++) {
			// Java's remainder keeps the sign: -90 is stored as 270.
			pages[i].setRotation((rotations[i] % 360 + 360) % 360);
		}
		viewer.update();
	}
}
