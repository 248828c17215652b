package com.solvalio.notes.components;

import com.solvalio.pdf.annotation.FreeTextAnnotation;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;

import javax.swing.JTextArea;

/**
 * Shows a free text annotation on its page; its text can be edited in place.
 */
public class FreeTextComponent extends NotesAnnotationComponent {

	private JTextArea editor;

	public FreeTextComponent(FreeTextAnnotation annotation, Point2D pageLoc, Viewer viewer) {
		super(annotation, pageLoc, viewer);
		setLayout(new BorderLayout());
	}

	/**
	 * Opens an editor over the annotation with its text, all of it selected. The text is kept when
	 * the editor loses the focus; Escape leaves it unchanged.
	 */
	public void startEditing() {
		if (editor != null) {
			return;
		}
		editor = new JTextArea(annotation.getContents() != null ? annotation.getContents() : "");
		editor.setLineWrap(true);
		editor.setWrapStyleWord(true);
		editor.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				stopEditing(true);
			}
		});
		editor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					stopEditing(false);
				}
			}
		});
		add(editor, BorderLayout.CENTER);
		revalidate();
		editor.selectAll();
		editor.requestFocusInWindow();
	}

	/**
	 * Closes the editor; with keep the annotation takes the edited text.
	 */
	public void stopEditing(boolean keep) {
		if (editor == null) {
			return;
		}
		JTextArea e = editor;
		editor = null;
		if (keep && !e.getText().equals(annotation.getContents())) {
			((FreeTextAnnotation) annotation).setContents(e.getText());
			annotation.invalidate();
			viewer.getCommentsPanel().updateAnnotation(annotation);
		}
		remove(e);
		revalidate();
		repaint();
	}

	/**
	 * Selects all the text in the open editor.
	 */
	public void selectAllText() {
		if (editor != null) {
			editor.selectAll();
		}
	}

	public boolean isEditing() {
		return editor != null;
	}
}
