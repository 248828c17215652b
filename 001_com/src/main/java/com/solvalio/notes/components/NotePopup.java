package com.solvalio.notes.components;

import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.pdf.annotation.FreeTextAnnotation;
import com.solvalio.pdf.annotation.MarkupAnnotation;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The pop-up window of a comment, open for editing its text: the text typed becomes the comment's
 * text when the window closes or loses the focus, as an edit of the document that undo takes back.
 */
public class NotePopup extends JDialog {

	private final NotesViewer viewer;
	private final MarkupAnnotation annotation;
	private final JTextArea textArea = new JTextArea(8, 24);

	public NotePopup(NotesViewer viewer, MarkupAnnotation annotation) {
		super(SwingUtilities.getWindowAncestor(viewer), annotation.getTitle());
		this.viewer = viewer;
		this.annotation = annotation;
		textArea.setText(annotation.getContents());
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		// a free text's colour is its border's; behind its text is its interior colour
		Color color = annotation instanceof FreeTextAnnotation ? annotation.getInteriorColor() : annotation.getColor();
		textArea.setBackground(color != null ? color.brighter() : Color.white);
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		pack();
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowDeactivated(WindowEvent e) {
				dispose();
			}

			@Override
			public void windowClosed(WindowEvent e) {
				apply();
			}
		});
	}

	public JTextArea getTextArea() {
		return textArea;
	}

	/**
	 * Opens the window beside the comment's component, with the text ready for typing.
	 */
	public void open(Component near) {
		Point at = near.getLocationOnScreen();
		setLocation(at.x + near.getWidth(), at.y);
		setVisible(true);
		textArea.requestFocusInWindow();
	}

	/**
	 * The text typed becomes the comment's text, when it changed.
	 */
	void apply() {
		final String before = annotation.getContents();
		final String after = textArea.getText();
		if (ColorUtil.isEqual(before == null ? "" : before, after)) { //$NON-NLS-1$
			return;
		}
		setContents(after);
		viewer.setModified(true);
		viewer.getUndoManager().registerEdit(new UndoEdit() {
			@Override
			public String getName() {
				return null;
			}

			@Override
			public void undo() {
				setContents(before);
			}

			@Override
			public void redo() {
				setContents(after);
			}
		});
	}

	/**
	 * The comment takes the text and its page and its row in the comments pane show it; a free
	 * text draws its text, so its appearance is drawn anew.
	 */
	private void setContents(String text) {
		annotation.setContents(text);
		viewer.getCommentsPanel().updateAnnotation(annotation);
		if (annotation instanceof FreeTextAnnotation) {
			annotation.invalidate();
		}
		if (annotation.getPageRef() != null) {
			viewer.repaintPage(annotation.getPageRef().getPageIndex());
		}
	}
}
