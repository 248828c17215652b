/*
 * Builds a document-modal dialog holding a file table in a scroll pane above an Add/Cancel button
 * bar. Parts are created lazily and exposed through getters. No listeners or table model are set
 * here, so the caller fills the table and wires the buttons.
 */
package com.solvalio.pdfStudio.action.settings;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.UiUtils;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

public class OpenFilesDialog extends BaseDialog {

	private JPanel contentPanel;

	private JScrollPane tableScroll;
	private JTable fileTable;
	private JButton addButton;
	private JButton cancelButton;

	public OpenFilesDialog(Frame owner) throws HeadlessException {
		super(owner);
		// Document modality blocks only the windows of the owner's document tree, not the whole
		// application.
		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		setTitle("Open PDF Files"); //$NON-NLS-1$

		setContentPane(createContentPanel());
		// Pressing Enter triggers Add.
		getRootPane().setDefaultButton(getAddButton());
	}

	private JPanel createContentPanel() {
		if (contentPanel == null) {
			String inset = UiUtils.scaleToString(15);

			contentPanel = new JPanel(new MigLayout("ins " + inset + ", fill")); //$NON-NLS-1$ //$NON-NLS-2$
			// The table starts at 280 by 280 scaled pixels and grows with the dialog. The gap
			// below it equals the outer inset.
			contentPanel.add(createTableScroll(), "w " + UiUtils.scaleToString(280) + ", h " + UiUtils.scaleToString(280) + ", grow, wrap " + inset); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			contentPanel.add(createButtonPanel(), "growx, span"); //$NON-NLS-1$
		}

		return contentPanel;
	}

	private JScrollPane createTableScroll() {
		if (tableScroll == null) {
			tableScroll = new JScrollPane(getFileTable());
		}

		return tableScroll;
	}

	public JTable getFileTable() {
		if (fileTable == null) {
			// Created with no model, so it stays empty until the caller sets one.
			fileTable = new JTable();
		}

		return fileTable;
	}

	private ButtonBar createButtonPanel() {
		ButtonBar buttons = ButtonBar.create();
		buttons.setLayout(new MigLayout("fillx, nogrid, ins 0")); //$NON-NLS-1$

		// The "ok" and "cancel" tags let the layout order the buttons according to the platform's
		// convention.
		buttons.addButton(getAddButton(), "tag ok"); //$NON-NLS-1$
		buttons.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$

		return buttons;
	}

	public JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton(LabelBundle.lookup.getString("AddFiles")); //$NON-NLS-1$
		}

		return addButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.bundle.getString("Cancel")); //$NON-NLS-1$
		}

		return cancelButton;
	}

}
