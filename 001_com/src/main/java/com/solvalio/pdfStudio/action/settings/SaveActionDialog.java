/*
 * Builds a modal, fixed-size dialog that asks for an action name and a wrapped description, with
 * Save as the default button. Parts are created lazily and exposed through getters. The dialog
 * adds no listeners, so the caller wires Save and Cancel and reads the fields.
 */
package com.solvalio.pdfStudio.action.settings;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.UiUtils;

import java.awt.HeadlessException;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SaveActionDialog extends BaseDialog {
	private JPanel contentPanel;

	private JTextField nameField;

	private JTextArea descriptionArea;
	private JScrollPane descriptionScroll;

	private JButton saveButton = null;
	private JButton cancelButton = null;

	public SaveActionDialog(Window owner) throws HeadlessException {
		super(owner);
		setModal(true);
		setResizable(false);
		// Closing the window releases the dialog, so it must not be shown again after closing.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Save Action"); //$NON-NLS-1$

		setContentPane(createContentPanel());
		getRootPane().setDefaultButton(getSaveButton());
	}

	private JPanel createContentPanel() {
		if (contentPanel == null) {
			// A single column with "wrap" puts each added component on its own row.
			contentPanel = new JPanel(new MigLayout("fill, wrap, ins " + UiUtils.scaleToString(10), "[]")); //$NON-NLS-1$ //$NON-NLS-2$

			contentPanel.add(new JLabel("Action Name")); //$NON-NLS-1$
			// The extra 10-pixel gap after the name field separates it from the description label.
			contentPanel.add(getNameField(), "growx, wrap " + UiUtils.scaleToString(10)); //$NON-NLS-1$

			contentPanel.add(new JLabel("Action Description")); //$NON-NLS-1$
			// The size is fixed at 300 by 150 scaled pixels because the dialog cannot be resized.
			contentPanel.add(createDescriptionScroll(), "w " + UiUtils.scaleToString(300) + ", h " + UiUtils.scaleToString(150)); //$NON-NLS-1$ //$NON-NLS-2$
			contentPanel.add(createButtonPanel(), "growx"); //$NON-NLS-1$
		}

		return contentPanel;
	}

	public JTextField getNameField() {
		if (nameField == null) {
			nameField = new JTextField();
		}
		return nameField;
	}

	private JScrollPane createDescriptionScroll() {
		if (descriptionScroll == null) {
			descriptionScroll = new JScrollPane(getDescriptionArea());
		}

		return descriptionScroll;
	}

	public JTextArea getDescriptionArea() {
		if (descriptionArea == null) {
			descriptionArea = new JTextArea();
			// Wrapping at word boundaries keeps long descriptions within the width, so no
			// horizontal scrolling is needed.
			descriptionArea.setLineWrap(true);
			descriptionArea.setWrapStyleWord(true);
		}
		return descriptionArea;
	}

	private ButtonBar createButtonPanel() {
		ButtonBar buttons = ButtonBar.create();

		buttons.addButton(getSaveButton(), "tag ok"); //$NON-NLS-1$
		buttons.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$

		return buttons;
	}

	public JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton(Localizer.bundle.getString("Save")); //$NON-NLS-1$
		}

		return saveButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.bundle.getString("Cancel")); //$NON-NLS-1$
		}

		return cancelButton;
	}
}
