package com.solvalio.viewer.comments;

import com.solvalio.notes.NotesViewer;

import java.util.Vector;

/**
 * A reply an import added to a comment. Replies are taken off and put back like any imported
 * comment; with markModified the document is also marked changed when they are.
 */
public class ImportedCommentEx extends ImportedComment {
	private final NotesViewer viewer;
	private final boolean markModified;
	private final boolean markOnUndo;

	/**
	 * @param markModified mark the document changed when redo puts the replies back
	 * @param markOnUndo mark the document changed when undo takes them off
	 */
	public ImportedCommentEx(Vector annotations, NotesViewer viewer, int pageIndex, boolean markModified, boolean markOnUndo) {
		super(annotations, viewer, pageIndex);
		this.viewer = viewer;
		this.markModified = markModified;
		this.markOnUndo = markOnUndo;
	}

	@Override
	public void undo() {
		super.undo();
		if (markOnUndo && viewer.getDocument() != null) {
			viewer.getDocument().setModified(true);
		}
	}

	@Override
	public void redo() {
		super.redo();
		if (markModified && viewer.getDocument() != null) {
			viewer.getDocument().setModified(true);
		}
	}
}
