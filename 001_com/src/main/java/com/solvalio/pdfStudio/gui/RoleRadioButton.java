package com.solvalio.pdfStudio.gui;

import javax.swing.JRadioButton;

/**
 * One of the roles offered by the survey; its action command is the role stored when it is
 * chosen. It is drawn on the dialog's background.
 */
public class RoleRadioButton extends JRadioButton {

	public RoleRadioButton(String text) {
		super(text);
		setOpaque(false);
	}
}
