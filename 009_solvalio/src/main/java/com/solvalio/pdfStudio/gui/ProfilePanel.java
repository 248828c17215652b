package com.solvalio.pdfStudio.gui;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.util.Messages.MessageLookup;

/**
 * The profile strip of a dialog: the profile combo box and its check box, a check box for the
 * macros, and the buttons that save, save under a new name and delete the selected profile.
 */
public class ProfilePanel extends BannerPanel {
	private JCheckBox macroCheckBox;
	private JButton saveButton;
	private JButton saveAsButton;
	private JButton deleteButton;

	public ProfilePanel() {
		super();
		add(getMacroCheckBox());
		add(getSaveButton());
		add(getSaveAsButton());
		add(getDeleteButton());
	}

	public JComboBox<Object> getProfileComboBox() {
		return getCombo();
	}

	public JCheckBox getProfileCheckBox() {
		return getCheckBox();
	}

	public JCheckBox getMacroCheckBox() {
		if (macroCheckBox == null) {
			macroCheckBox = new JCheckBox();
		}
		return macroCheckBox;
	}

	public JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton(Localizer.bundle.getString("Save")); //$NON-NLS-1$
		}
		return saveButton;
	}

	public JButton getSaveAsButton() {
		if (saveAsButton == null) {
			saveAsButton = new JButton(Localizer.bundle.getString("SaveAs")); //$NON-NLS-1$
		}
		return saveAsButton;
	}

	public JButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new JButton(MessageLookup.get("Delete")); //$NON-NLS-1$
		}
		return deleteButton;
	}
}
