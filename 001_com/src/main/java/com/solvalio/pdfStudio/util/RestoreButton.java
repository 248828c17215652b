package com.solvalio.pdfStudio.util;

import javax.swing.JButton;

/**
 * The button, labelled with a minimized dialog's title, that shows the dialog again.
 */
@SuppressWarnings("serial")
public class RestoreButton extends JButton {

	public RestoreButton(String title) {
		super(title);
	}
}
