/*
 * Modal dialog that collects pages per PDF, a file name pattern, a destination folder and a
 * save-as-default choice. Its components are created lazily by public getters, so callers can
 * preset or read them around showDialog. showDialog builds the content, blocks until OK or Cancel
 * disposes the dialog, and returns RESULT_OK or RESULT_CANCEL. OK is accepted only for an
 * existing, writable directory; otherwise a warning is shown and the dialog stays open.
 */
package com.solvalio.pdfStudio.scan;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * 
 * A dialog for multiple documents options.
 *
 */
public class MultiDocumentOptionsDialog extends BaseDialog implements ActionListener {
	/**
	 * Used to center the dialog when it is shown.
	 */
	private JDialog owner;
	private JButton okButton;
	private JButton cancelButton;
	
	private JSpinner pagesSpinner;
	private JTextField fileNamePatternField;
	private JTextField destinationField;
	private JButton browseButton;
	private JCheckBox saveAsDefaultBox;

	/**
	 * Stays RESULT_CANCEL unless OK passes validation, so closing the dialog any other way reports
	 * cancel.
	 */
	private int result = RESULT_CANCEL;

	private static final String OK_COMMAND = "Ok";
	private static final String CANCEL_COMMAND = "Cancel";

	public static final int RESULT_CANCEL = 0;
	
	public static final int RESULT_OK = 1;

	public MultiDocumentOptionsDialog(JDialog owner) {
		super(owner);
		this.owner = owner;
	}

	/**
	 * Installs the content pane and routes both buttons to actionPerformed by their action
	 * commands.
	 */
	private void setUpComponents() {
		setContentPane(createContentPanel());
		
		getOkButton().setActionCommand(OK_COMMAND);
		getOkButton().addActionListener(this);
		getCancelButton().setActionCommand(CANCEL_COMMAND);
		getCancelButton().addActionListener(this);
	}

	/**
	 * Shows the dialog box modally.
	 * 
	 * @return the selected option for this dialog box, one on
	 *         the RESULT_X options from this class.
	 */
	public int showDialog() {
		// Content must be in place before pack so the dialog is sized to it.
		setUpComponents();

		pack();

		setLocationRelativeTo(owner);
		setTitle("Multiple Documents Options");
		// Modality is set before setVisible, so setVisible blocks until dispose and result is read
		// only afterwards.
		setModal(true);
		setResizable(false);
		// Enter presses OK.
		getRootPane().setDefaultButton(getOkButton());
		setVisible(true);
		
		return result;
	}

	private JPanel createContentPanel() {
		// Labels sit in a right-aligned first column; rows are separated by 10-pixel gaps.
		JPanel contentPanel = new JPanel(new MigLayout("fillx, hidemode 3", "[right][]",
				"[]10[]10[][]"));

		contentPanel.add(new JLabel(LabelBundle.lookup.getString("PagesPerPDF") + ":"));
		contentPanel.add(getPagesSpinner(), "wrap");
		
		contentPanel.add(new JLabel(LabelBundle.lookup.getString("FileNamePattern") + ":"));
		// The shared size group gives the pattern and destination fields the same width.
		contentPanel.add(getFileNamePatternField(), "sg txt, growx, wrap");

		contentPanel.add(new JLabel(LabelBundle.lookup.getString("SaveFilesTo") + ":"));
		contentPanel.add(getDestinationField(), "sg txt, growx");
		contentPanel.add(getBrowseButton(), "wrap");
		
		// Skipping one cell places the check box under the field column.
		contentPanel.add(getSaveAsDefaultBox(), "skip 1, gap left 10, wrap");

		// The button bar spans all three columns and is aligned right.
		contentPanel.add(createButtonBar(), "span 3, split 3, align right");

		return contentPanel;

	}

	/**
	 * The name pattern field bloc.
	 * 
	 * @return the name fields component.
	 */
	public JTextField getFileNamePatternField() {
		if (fileNamePatternField == null) {
			fileNamePatternField = new JTextField(LabelBundle.lookup.getString("Scan"));
		}
		return fileNamePatternField;
	}
	
	public JSpinner getPagesSpinner() {
		if (pagesSpinner == null) {
			// Starts at 1 and steps by 1, from a minimum of 1 up to Integer.MAX_VALUE; the editor
			// is 5 columns wide.
			pagesSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
			((JSpinner.DefaultEditor) pagesSpinner.getEditor()).getTextField().setColumns(5);
		}
		return pagesSpinner;
	}

	/**
	 * The destination folder field.
	 * 
	 * @return the destination folder field.
	 */
	public JTextField getDestinationField() {
		if (destinationField == null) {
			destinationField = new JTextField();
		}
		return destinationField;
	}
	
	/**
	 * The button for selecting the save destination folder.
	 * 
	 * @return the browse button
	 */
	public JButton getBrowseButton() {
		if (browseButton == null) {
			browseButton = new JButton("...");
		}
		return browseButton;
	}

	/**
	 * The check box for saving these options as default.
	 * 
	 * @return the save as default check box
	 */
	public JCheckBox getSaveAsDefaultBox() {
		if (saveAsDefaultBox == null) {
			saveAsDefaultBox = new JCheckBox(Messages.getString("SaveAsDefault"));
		}
		return saveAsDefaultBox;
	}	

	private ButtonBar createButtonBar() {
		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.addButton(getOkButton(), "tag ok");
		buttonBar.addButton(getCancelButton(), "tag cancel");

		return buttonBar;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(AnnotationStrings.getString("OK"));
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(AnnotationStrings.getString("Cancel"));
		}
		return cancelButton;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {	
		if (e.getActionCommand() == OK_COMMAND) {
			// check if dest path is valid and exists
			File destFile = new File(getDestinationField().getText());
			
			// A path that is missing, is a file, or is not writable fails the check; the dialog
			// stays open and result is unchanged.
			if (!destFile.exists() || !destFile.isDirectory() || !destFile.canWrite()) {
				MessageDialog.showWarning(this, LabelBundle.lookup.getString("Invaliddestinationfolder"));
				return;
			}
			// result is set before dispose because showDialog returns it as soon as the modal
			// setVisible returns.
			result = RESULT_OK;
			dispose();
		} else if (e.getActionCommand() == CANCEL_COMMAND) {
			result = RESULT_CANCEL;
			dispose();
		}
	}
}
