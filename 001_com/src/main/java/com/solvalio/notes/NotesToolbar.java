package com.solvalio.notes;

import com.solvalio.viewer.ViewerToolbar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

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

	public JButton getSaveToolButton() {
		return saveButton;
	}

	public JButton getPrintToolButton() {
		return getPrintButton();
	}

	public JTextField getPageNumberField() {
		return getPageField();
	}

	/**
	 * The zoom box: a zoom chosen or typed in it is applied to the viewer.
	 */
	public JComboBox<String> getZoomField() {
		return getZoomCombo();
	}

	public JButton getZoomInItem() {
		return getZoomInButton();
	}

	public JButton getZoomOutItem() {
		return getZoomOutButton();
	}

	/**
	 * Resets the zoom to 100%: the actual size button.
	 */
	public JButton getZoomResetButton() {
		return getActualSizeButton();
	}

	public JButton getRotateLeftButton() {
		return getRotateCounterclockwiseButton();
	}

	public JButton getRotateRightButton() {
		return getRotateClockwiseButton();
	}
}
