package com.solvalio.pdfStudio.gui;

import javax.swing.JDialog;
import javax.swing.JTextArea;

/**
 * Gives access to a dialog and its text area.
 */
public interface TextAreaDialog {

	/**
	 * Show the Dialog
	 */
	public void show();

	/**
	 * Get a reference to the JDialog
	 */
	public JDialog getDialog();

	/**
	 * Return a reference to the JTextArea
	 */
	public JTextArea getTextArea();
}
