package com.solvalio.pdfEditor;

import com.solvalio.pdf.k.e;
import com.solvalio.pdf.k.eb;
import com.solvalio.pdfNotes.AnnotToolbar;
import com.solvalio.pdfNotes.e.h;
import com.solvalio.pdfNotes.k.lb;
import com.solvalio.pdfViewer.m.bd;

import javax.swing.JSeparator;
import javax.swing.JToggleButton;

public class AnnotToolbarEditor extends AnnotToolbar {

	private e redactionButton, contentEditButton;
	private eb separator;

	/**
	 * The separator and both buttons are appended after everything the base toolbar adds. They
	 * appear in this order: separator, content edit, redaction.
	 */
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
			separator = new eb(eb.c);
		}
		return separator;
	}

	/**
	 * Created lazily once. Later calls return the same instance, so the button added in initialize
	 * is the one callers get.
	 */
	public JToggleButton getjbContentEdit() {
		if (contentEditButton == null) {
			contentEditButton = new e();
			contentEditButton.setIcon(new lb(24, true));
			contentEditButton.setToolTipText(h.b.b("EditContent"));
			contentEditButton.setName(h.b.b("EditContent"));
		}
		return contentEditButton;
	}

	public JToggleButton getjbRedaction() {
		if (redactionButton == null) {
			redactionButton = new e();
			redactionButton.setIcon(new bd(24));
			redactionButton.setToolTipText(h.b.b("MarkForRedaction"));
			redactionButton.setName(h.b.b("MarkForRedaction"));
			// Only the redaction button registers this toolbar as a mouse listener. The content
			// edit button gets no listener here.
			redactionButton.addMouseListener(this);
		}
		return redactionButton;
	}
}
