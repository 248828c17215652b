/*
 * Extends the annotation toolbar with a large vertical separator, a content-edit toggle button and
 * a redaction toggle button, appended after the base toolbar's own items in initialize. Each
 * getter builds its component on the first call and returns that same instance afterwards.
 */
package com.solvalio.pdfEditor;

import com.solvalio.pdf.ui.IconToggleButton;
import com.solvalio.pdf.ui.VerticalSeparator;
import com.solvalio.pdfNotes.AnnotToolbar;
import com.solvalio.pdfNotes.resources.NotesMessages;
import com.solvalio.pdfStudio.icons.EditIcon;
import com.solvalio.pdfEditor.icons.RedactionIcon;

import javax.swing.JSeparator;
import javax.swing.JToggleButton;

public class AnnotToolbarEditor extends AnnotToolbar {

	private IconToggleButton redactionButton, contentEditButton;
	private VerticalSeparator separator;

	protected void initialize() {
		super.initialize();

		add(gettsSeparator());
		add(getjbContentEdit());
		add(getjbRedaction());
	}

	/**
	 * Toolbar separator
	 */
	public JSeparator gettsSeparator() {
		if (separator == null) {
			separator = new VerticalSeparator(VerticalSeparator.LARGE_SIZE);
		}
		return separator;
	}

	public JToggleButton getjbContentEdit() {
		if (contentEditButton == null) {
			contentEditButton = new IconToggleButton();
			contentEditButton.setIcon(new EditIcon(24));
			contentEditButton.setToolTipText(NotesMessages.bundle.getString("EditContent"));
			// The component name is the same localized text as the tooltip, so both follow the
			// resource bundle.
			contentEditButton.setName(NotesMessages.bundle.getString("EditContent"));
		}
		return contentEditButton;
	}

	public JToggleButton getjbRedaction() {
		if (redactionButton == null) {
			redactionButton = new IconToggleButton();
			redactionButton.setIcon(new RedactionIcon(24));
			redactionButton.setToolTipText(NotesMessages.bundle.getString("MarkForRedaction"));
			redactionButton.setName(NotesMessages.bundle.getString("MarkForRedaction"));
			// Only the redaction button registers this toolbar as a mouse listener; the
			// content-edit button gets none.
			redactionButton.addMouseListener(this);
		}
		return redactionButton;
	}
}
