package com.solvalio.notes;

import com.solvalio.viewer.ViewerToolbar;

import javax.swing.JButton;

/**
 * The main toolbar of a NotesViewer: the viewer's toolbar with save, undo and redo in front. The
 * viewer gives these buttons their commands; undo and redo stay disabled until there is an edit.
 */
public class NotesToolbar extends ViewerToolbar {

	private final JButton saveButton = new JButton("Save");
	private final JButton undoButton = new JButton("Undo");
	private final JButton redoButton = new JButton("Redo");

	public NotesToolbar() {
		int at = 2;
		for (JButton b : new JButton[] { saveButton, undoButton, redoButton }) {
			b.setFocusable(false);
			add(b, at++);
		}
		undoButton.setEnabled(false);
		redoButton.setEnabled(false);
	}

	public JButton getSaveButton() {
		return saveButton;
	}

	public JButton getUndoButton() {
		return undoButton;
	}

	public JButton getRedoButton() {
		return redoButton;
	}
}
