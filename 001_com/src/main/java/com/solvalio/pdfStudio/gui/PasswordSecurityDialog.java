package com.solvalio.pdfStudio.gui;

import java.awt.Window;

/**
 * The password dialog of the document properties' security tab. Unlike the action wizard's, it
 * offers the encryption with a PDF MAC, and it keeps the permissions password the document's
 * current security was unlocked with, which setting the new security needs.
 */
public class PasswordSecurityDialog extends PasswordSettingsDialog {

	private final String currentPermissionsPassword;

	/**
	 * @param openPassword the open password shown at first, may be null
	 * @param permissionsPassword the current permissions password, null for a document without one
	 */
	public PasswordSecurityDialog(Window parent, String openPassword, String permissionsPassword,
			boolean hasOpenPassword, boolean hasPermissionsPassword) {
		super(parent, openPassword, permissionsPassword, hasOpenPassword, hasPermissionsPassword);
		currentPermissionsPassword = permissionsPassword;
		getSecurityPanel().getEncryptionPanel().getEncryptionCombo().addItem(EncryptionPanel.AES_256_MAC);
		pack();
	}

	public PasswordPanel getSecurityPanel() {
		return getPasswordPanel();
	}

	/**
	 * @return the password that unlocks the document's current security, null if it has none
	 */
	public String getCurrentPermissionsPassword() {
		return currentPermissionsPassword;
	}
}
