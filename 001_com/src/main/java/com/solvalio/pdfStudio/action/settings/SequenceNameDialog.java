/*
 * Wraps a SaveActionDialog to edit an action sequence's name and description. A document listener
 * on the name field keeps Save enabled only while the name is non-empty. Save writes both values
 * into the sequence and sets RESULT_OK; Cancel only disposes, so the sequence is unchanged and the
 * result stays RESULT_CANCEL.
 */
package com.solvalio.pdfStudio.action.settings;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.gui.CopyrightPanelBase;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Handles the action sequence name and description.
 */
public class SequenceNameDialog extends CopyrightPanelBase implements DocumentListener, ActionListener {
	private SaveActionDialog dialog;
	private ActionSequence sequence;
	private int result = BaseDialog.RESULT_CANCEL;

	public SequenceNameDialog(Window owner, ActionSequence sequence) {
		dialog = new SaveActionDialog(owner);
		this.sequence = sequence;

		setupListeners();

		// If we're editing an action, set the textfields from the sequence
		if (!sequence.isEnabled()) {
			// Values are copied from the sequence only when its enabled flag is clear; otherwise
			// the name stays Untitled from setupListeners. ActionTreeController opens this dialog
			// only when that flag is set.
			dialog.getNameField().setText(sequence.getName());
			dialog.getDescriptionArea().setText(sequence.getDescription());
		}
	}

	/**
	 * Shows the dialog. Returns a flag telling if user clicked ok or cancel.
	 */
	public int showDialog() {
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setVisible(true);
		return result;
	}

	private void setupListeners(){
		dialog.getNameField().getDocument().addDocumentListener(this);
		// The default name is set after the listener is attached, so the Save button state is
		// computed for it.
		dialog.getNameField().setText(Localizer.AnnotationStrings.getString("Untitled"));

		dialog.getSaveButton().addActionListener(this);
		dialog.getCancelButton().addActionListener(this);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		dialog.getSaveButton().setEnabled(isNameValid());
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		dialog.getSaveButton().setEnabled(isNameValid());
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		dialog.getSaveButton().setEnabled(isNameValid());
	}

	private boolean isNameValid(){
		// A name counts as valid when ColorUtil.isEmpty reports the field text as not empty.
		return !ColorUtil.isEmpty(dialog.getNameField().getText());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == dialog.getSaveButton()) {
			// The sequence is modified only here, on Save; Cancel leaves it untouched.
			sequence.setName(dialog.getNameField().getText());
			sequence.setDescription(dialog.getDescriptionArea().getText());
			result = BaseDialog.RESULT_OK;
			dialog.dispose();
		} else if (e.getSource() == dialog.getCancelButton()) {
			dialog.dispose();
		}
	}
}
