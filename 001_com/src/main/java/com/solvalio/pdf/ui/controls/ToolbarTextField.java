package com.solvalio.pdf.ui.controls;

import javax.swing.JTextField;

/**
 * A text field that sits on a toolbar. The main window's focus order sends tabbing out of one
 * straight back into the active document.
 */
public class ToolbarTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	public ToolbarTextField() {
		super();
	}

	public ToolbarTextField(int columns) {
		super(columns);
	}
}
