package com.solvalio.notes.actions;

import com.solvalio.viewer.undo.UndoAction;

import java.util.List;
import java.util.Vector;

/**
 * The flattening of comments into the page content as one undoable step: it undoes and redoes the
 * flattening it was made from, and keeps the names of the comments flattened.
 */
public class FlattenAction extends UndoAction {

	private final UndoAction flatten;
	private final Vector<Object> annotationNames;

	public FlattenAction(UndoAction flatten, List<?> annotationNames) {
		this.flatten = flatten;
		this.annotationNames = new Vector<Object>(annotationNames);
	}

	/**
	 * The names of the comments flattened.
	 */
	public List<Object> getAnnotationNames() {
		return annotationNames;
	}

	@Override
	public void undo() {
		flatten.undo();
	}

	@Override
	public void redo() {
		flatten.redo();
	}
}
