package com.solvalio.notes.comments.panel;

/**
 * A comments panel that exports the document's comments, asking for the file.
 */
public interface CommentListPanel {

	public void exportFdf();

	public void exportXfdf();
}
