/*
 * A modal two-choice dialog with rename and unlink options, shown over a parent dialog. showDialog
 * builds a fresh RenameChoiceDialog, attaches this object as the listener for its OK and Cancel
 * buttons, and blocks while the modal dialog is visible. actionPerformed turns the pressed button
 * and the selected radio into result and disposes the dialog, which lets showDialog return that
 * value.
 */
package com.solvalio.pdfStudio.dock;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.gui.CopyrightPanelBase;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class MultipleFieldsNameDialog extends CopyrightPanelBase implements ActionListener {

	
	private static final String CANCEL_COMMAND = "Cancel"; //$NON-NLS-1$

	private static final String OK_COMMAND = "Ok"; //$NON-NLS-1$

	private RenameChoiceDialog dialog;

	private Dialog parent;

	/**
	 * Holds RESULT_CANCEL (-1), RESULT_RENAME (0) or RESULT_UNLINK (1).
	 */
	private int result;
	
	public static final int RESULT_CANCEL = -1;

	public static final int RESULT_RENAME = 0;

	public static final int RESULT_UNLINK = 1;

	
	public MultipleFieldsNameDialog(Dialog parent) {
		this.parent = parent;
		result = -1;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == OK_COMMAND) {
			// OK maps the selected radio to a result; because the two radios are grouped, unlink
			// is the only other case.
			if (dialog.getRenameRadio().isSelected()) {
				result = RESULT_RENAME;
			} else {
				result = RESULT_UNLINK;
			}
			dialog.dispose();
		} else if (e.getActionCommand() == CANCEL_COMMAND){
			result = -1;
			dialog.dispose();
		}
	}
	
	public int showDialog() {
		// Reset before showing, so closing the window without pressing a button returns
		// RESULT_CANCEL.
		result = RESULT_CANCEL;
		dialog = new RenameChoiceDialog(parent);
		dialog.getOkButton().addActionListener(this);
		dialog.getOkButton().setActionCommand(OK_COMMAND);
		dialog.getCancelButton().addActionListener(this);
		dialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		// setVisible blocks here until actionPerformed disposes the modal dialog, so result is
		// read only after a choice is made.
		dialog.setVisible(true);
		return result;
	}
	
	private class RenameChoiceDialog extends BaseDialog {

		private JPanel jcontentPane = null;

		private JRadioButton unlinkRadio = null;

		private JRadioButton renameRadio = null;

		private JButton okButton = null;

		private JButton cancelButton = null;

		public RenameChoiceDialog(Dialog ownerDialog) {
			super(ownerDialog);
			initialize();
		}

		public JButton getCancelButton() {

			if (cancelButton == null) {
				cancelButton = new JButton();
				cancelButton.setText(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$
			}
			return cancelButton;
		}

		public JButton getOkButton() {
			if (okButton == null) {
				okButton = new JButton();
				okButton.setText(Localizer.AnnotationStrings.getString("OK")); //$NON-NLS-1$
			}
			return okButton;
		}

		private ButtonBar buildButtonBar() {
			ButtonBar buttonBar = ButtonBar.create();
			buttonBar.add(getOkButton(), "tag ok"); //$NON-NLS-1$
			buttonBar.add(getCancelButton(), "tag cancel"); //$NON-NLS-1$
			return buttonBar;
		}

		public JRadioButton getUnlinkRadio() {
			if (unlinkRadio == null) {
				unlinkRadio = new JRadioButton(LabelBundle.lookup.getString("MultipleFieldsNameUnlink")); //$NON-NLS-1$
			}
			return unlinkRadio;
		}

		public JRadioButton getRenameRadio() {
			if (renameRadio == null) {
				renameRadio = new JRadioButton(LabelBundle.lookup.getString("MultipleFieldsNameRename")); //$NON-NLS-1$
				renameRadio.setName("RenameRadio"); //$NON-NLS-1$
				// Rename starts selected, so pressing OK without changing anything returns
				// RESULT_RENAME.
				renameRadio.setSelected(true);
			}
			return renameRadio;
		}

		private JPanel buildContentPanel() {
			if (jcontentPane == null) {
				jcontentPane = new JPanel(new MigLayout());
				jcontentPane.add(new JLabel(LabelBundle.lookup.getString("MultipleFieldsNameWarning")), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$
				jcontentPane.add(getRenameRadio(), "wrap"); //$NON-NLS-1$
				jcontentPane.add(getUnlinkRadio(), "wrap"); //$NON-NLS-1$
				jcontentPane.add(buildButtonBar(), "span, alignx right"); //$NON-NLS-1$

				// The ButtonGroup makes the two radios mutually exclusive.
				ButtonGroup group = new ButtonGroup();
				group.add(getRenameRadio());
				group.add(getUnlinkRadio());
			}
			return jcontentPane;
		}

		private void initialize() {
			setModal(true);

			setTitle(Localizer.AnnotationStrings.getString("Warning")); //$NON-NLS-1$

			// Pressing Enter triggers OK.
			getRootPane().setDefaultButton(getOkButton());
			setContentPane(buildContentPanel());
			pack();
		}
	}

}
