/*
 * Base window of the stamp forms, with the stamp's name field and the OK and Cancel buttons, each
 * built on first request; subclasses place them in their layouts, and StampDialogBase attaches its
 * listeners to the buttons.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import com.solvalio.pdf.dialogs.Localizer;

/**
 * The window of a stamp form: the stamp's name, and the OK and Cancel buttons.
 */
public abstract class StampForm extends JDialog {

	private JTextField nameField;
	private JButton okButton;
	private JButton cancelButton;

	public StampForm(Window owner) {
		super(owner);
		// Closing the window disposes the dialog rather than only hiding it.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * Each getter creates its component once and returns that same instance afterwards, so the
	 * layout and the listeners added later all refer to one field or button.
	 */
	public JTextField getNameField() {
		if (nameField == null) {
			nameField = new JTextField(20);
		}
		return nameField;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.AnnotationStrings.getString("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}
}
