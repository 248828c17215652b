package com.solvalio.viewer.comments;

import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.commands.AnnotationDeleteCommand;
import com.solvalio.notes.undo.UndoEdit;

import java.util.Vector;

/**
 * Comments an import added to a page, as an edit already made: undo takes them off the page again,
 * redo puts them back.
 */
public class ImportedComment implements UndoEdit {
	private final AnnotationDeleteCommand removal;

	/**
	 * @param annotations the annotations added, all of the page
	 * @param pageIndex the page, zero-based
	 */
	public ImportedComment(Vector annotations, NotesViewer viewer, int pageIndex) {
		removal = new AnnotationDeleteCommand(annotations, viewer, pageIndex);
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void undo() {
		removal.redo();
	}

	@Override
	public void redo() {
		removal.undo();
	}
}
