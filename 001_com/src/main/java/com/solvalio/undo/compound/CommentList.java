/*
 * Groups edits so they undo and redo as one step. The caller's vector itself is kept, not copied.
 * An exception thrown by one edit stops the loop for the edits after it.
 */
package com.solvalio.undo.compound;

import com.solvalio.notes.undo.UndoEdit;

import java.util.Vector;

/**
 * The comments one import added, undone and redone together under one title.
 */
public class CommentList implements UndoEdit {
	private final Vector<UndoEdit> comments;
	private String title;

	public CommentList(Vector<UndoEdit> comments) {
		this.comments = comments;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getName() {
		return title;
	}

	@Override
	public void undo() {
		// Walks from last to first, so each edit is taken back only after the edits made later
		// than it.
		for (int i = comments.size() - 1; i >= 0; i--) {
			comments.get(i).undo();
		}
	}

	@Override
	public void redo() {
		for (int i = 0; i < comments.size(); i++) {
			comments.get(i).redo();
		}
	}
}
