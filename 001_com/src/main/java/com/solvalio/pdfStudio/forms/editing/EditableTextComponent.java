package com.solvalio.pdfStudio.forms.editing;

import com.solvalio.pdf.xfa.components.ElementComponent;
import com.solvalio.pdf.xfa.text.EditableTextElement;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.geom.Point2D;

import javax.swing.JTextField;

/**
 * Edits a run of a page's text in place: the text is taken into the element when the user
 * presses Enter or leaves the field.
 */
public class EditableTextComponent extends ElementComponent {

	private final JTextField field;

	public EditableTextComponent(EditableTextElement element, Point2D location, Viewer viewer) {
		super(element, location, viewer);
		field = new JTextField(element.getText());
		field.setBorder(null);
		field.setOpaque(false);
		field.addActionListener(e -> commit());
		field.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				commit();
			}
		});
		add(field, BorderLayout.CENTER);
	}

	/**
	 * Takes the edited text into the element; a changed text marks the document modified.
	 */
	public void commit() {
		String text = field.getText();
		if (text != null && !text.equals(element.getText())) {
			element.setText(text);
			if (viewer instanceof com.solvalio.notes.NotesViewer) {
				((com.solvalio.notes.NotesViewer) viewer).setModified(true);
			}
		}
	}
}
