package com.solvalio.pdf.ui;

import javax.swing.JTextArea;

/**
 * A text area of wrapped words whose right-click menu cuts, copies and pastes its text.
 */
public class PopupTextField extends JTextArea {

	public PopupTextField() {
		setLineWrap(true);
		setWrapStyleWord(true);
		setComponentPopupMenu(new EditPopupMenu(this));
	}
}
