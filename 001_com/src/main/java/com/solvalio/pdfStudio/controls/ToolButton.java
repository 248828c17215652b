package com.solvalio.pdfStudio.controls;

import com.solvalio.pdfStudio.ui2.SplitButton;

import javax.swing.Icon;

/**
 * A toolbar button with a drop-down part: a click on the button runs its command, a click on the
 * arrow opens the menu of the items added to it.
 */
public class ToolButton extends SplitButton {

	public ToolButton() {
		super();
	}

	public ToolButton(Icon icon) {
		super(icon);
	}
}
