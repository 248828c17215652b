/*
 * Shows a PasswordSettingsDialog prefilled from SecuritySettings, and returns OK_RESULT only after
 * confirm accepts a non-empty owner password. getPasswordSettings turns the panel's current values
 * into a new SecuritySettings. Both directions map the algorithm code the same way: 0 to "RC4" and
 * 3 to "256 AES".
 */
package com.solvalio.pdfStudio.action.settings;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.actions.SecurityAction.SecuritySettings;
import com.solvalio.pdfStudio.gui.PasswordSettingsDialog;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;
import java.util.Hashtable;

public class SecurityPasswordDialog {

	private PasswordSettingsDialog dlg;
	private int result;

	public int showDialog(Window parent, SecuritySettings values) {
		// Collect the values out of the settings, if any.
		String owner = values.getOwnerPassword();
		String user = values.getUserPassword();

		// Create the dialog.
		dlg = new PasswordSettingsDialog(parent, user, owner, !ColorUtil.isEmpty(user), !ColorUtil.isEmpty(owner));
		dlg.getPasswordPanel().setPermissions(values.getPermissions());
		
		// Algorithm codes other than 0 and 3 leave the combo on its own initial selection.
		if (values.getAlgorithm() == 0) {
			dlg.getPasswordPanel().getAlgorithmPanel().getAlgorithmCombo().setSelectedItem("RC4"); //$NON-NLS-1$
		} else if (values.getAlgorithm() == 3) {
			dlg.getPasswordPanel().getAlgorithmPanel().getAlgorithmCombo().setSelectedItem("256 AES"); //$NON-NLS-1$
		}

		if (ColorUtil.isEmpty(owner)) {
			// With no owner password, the "no owner password" box starts checked.
			dlg.getPasswordPanel().getNoOwnerPasswordBox().setSelected(true);
		}

		dlg.getOkButton().addActionListener(evt -> confirm());

		dlg.getCancelButton().addActionListener(evt -> cancel());

		// Pressing Enter runs confirm through the OK button.
		dlg.getRootPane().setDefaultButton(dlg.getOkButton());

		dlg.setLocationRelativeTo(parent);
		dlg.setVisible(true);

		return result;
	}

	private void cancel() {
		result = BaseDialog.CANCEL_RESULT;
		dlg.dispose();
	}

	private void confirm() {
		// Set only after the check. When the owner password is empty, a warning shows and the dialog
		// stays open without an OK result.
		SecuritySettings settings = getPasswordSettings();
		// A null result from the panel leaves the dialog open and leaves result unchanged.
		if (settings == null) {
			return;
		}

		if (ColorUtil.isEmpty(settings.getOwnerPassword())) {
			result = BaseDialog.CANCEL_RESULT;
			MessageDialog.showWarning(dlg,
					LabelBundle.lookup.getString("ChangePermissionsPasswordEmpty")); //$NON-NLS-1$
		} else {
			result = BaseDialog.OK_RESULT;
			dlg.dispose();
		}
	}

	public SecuritySettings getPasswordSettings() {
		// The panel returns a raw Hashtable with the keys "UserPwd", "OwnerPwd" and "Permissions";
		// each value is cast to its type below.
		Hashtable settings = dlg.getPasswordPanel().getPasswordValues();
		if (settings == null) {
			return null;
		}

		SecuritySettings s = new SecuritySettings();
		s.setUserPassword((String) settings.get("UserPwd")); //$NON-NLS-1$
		s.setOwnerPassword((String) settings.get("OwnerPwd")); //$NON-NLS-1$
		s.setPermissions((PasswordPermissions) settings.get("Permissions")); //$NON-NLS-1$
		
		// Any combo item other than "RC4" or "256 AES" is stored as 1. For example, "256 AES"
		// gives 3 and "RC4" gives 0.
		int algorithm = 1;
		
		if (dlg.getPasswordPanel().getAlgorithmPanel().getAlgorithmCombo().getSelectedItem().equals("RC4")) { //$NON-NLS-1$
			algorithm = 0;
		} else if (dlg.getPasswordPanel().getAlgorithmPanel().getAlgorithmCombo().getSelectedItem().equals("256 AES")) { //$NON-NLS-1$
			algorithm = 3;
		}
		
		s.setAlgorithm(algorithm);
		
		return s;
	}
}
