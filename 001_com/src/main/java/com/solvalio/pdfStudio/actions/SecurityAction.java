/*
 * Applies password security to the document as a sequence step. The options live in a nested
 * SecuritySettings: user and owner passwords, permissions and an algorithm number. toDictionary
 * and loadFromDictionary copy these to and from flat keys on the action's own node. execute may
 * ask again, then calls applySecurity, which needs an owner password and sets either owner-only
 * security or full encryption on the reader. On success the viewer is told the document changed
 * and the document is marked modified.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.RegistrationResult;
import com.solvalio.settings.ActionSettings;
import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.CheckBoxOption;
import com.solvalio.pdfStudio.action.settings.SecurityPasswordDialog;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;

public class SecurityAction extends Action2 {

	private static final String title = Localizer.AnnotationStrings.getString("DocumentSecurity");
	private static final BaseIcon icon = new AnnotationIcon(CursorIcons.scaleByDpi(16), AnnotationIcon.LOCK);

	private SecuritySettings securitySettings = new SecuritySettings();

	@Override
	public String getActionType() {
		return "Security"; //$NON-NLS-1$
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public BaseIcon getIcon() {
		return icon;
	}

	@Override
	public boolean hasDialog() {
		return true;
	}

	@Override
	public int showDialog(Window parent, ActionSequence w) {
		SecurityPasswordDialog dlg = new SecurityPasswordDialog();
		int res = dlg.showDialog(parent, securitySettings);
		// The settings are taken from the dialog whatever its result, so a cancelled dialog still
		// replaces them with what getPasswordSettings returns.
		securitySettings = dlg.getPasswordSettings();

		return res;
	}

	@Override
	public boolean execute(DocumentActions da, NotesViewer v) {
		// A prompted run uses the dialog's settings for this run only; securitySettings is not
		// updated here.
		SecuritySettings sett = securitySettings;

		if (isPromptUser() || securitySettings == null) {
			SecurityPasswordDialog dlg = new SecurityPasswordDialog();
			int res = dlg.showDialog(da.getAppSettings(), securitySettings);

			// Only an explicit cancel stops the step; any other result goes on with the dialog's
			// settings.
			if (res == BaseDialog.CANCEL_RESULT) {
				return false;
			}

			sett = dlg.getPasswordSettings();
		}

		if (applySecurity(da, v, sett)) {
			// fire event for update
			v.documentChanged(new DocumentEvent(null, 7, 0));
			RegistrationResult.markModified(getDocument(), true);
			da.closeDialog();
			return true;
		}

		return false;
	}

	/**
	 * @see com.solvalio.pdfStudio.actions.Action2#isModifying()
	 */
	@Override
	public boolean isModifying() {
		return false;
	}

	@Override
	public ActionSettings toDictionary() {
		ActionSettings as = super.toDictionary();

		if (securitySettings != null) {
			securitySettings.writeTo(as);
		}

		return as;
	}

	@Override
	public void loadFromDictionary(ActionSettings as) {
		super.loadFromDictionary(as);

		if (securitySettings != null) {
			securitySettings.readFrom(as);
		}
	}

	/**
	 * Applies the specified security settings to the document.
	 */
	private boolean applySecurity(DocumentActions da, NotesViewer v, SecuritySettings sett) {
		// A null sett gives false without any message.
		if (sett != null) {
			String userPassword = sett.getUserPassword();
			String ownerPassword = sett.getOwnerPassword();

			// An empty owner password stops the step with a warning, so neither encryption branch
			// below runs without one.
			if (ColorUtil.isEmpty(ownerPassword)) {
				MessageDialog.showWarning(v, LabelBundle.PropertyStrings.getString("ChangePermissionsPasswordEmpty"));
				return false;
			}

			// The warning shows only while the option is on. Afterwards the option takes the
			// checkbox value, so unchecking it turns later warnings off.
			if (da.getDocumentOptions().isSecurityReopenWarning()) {
				CheckBoxOption antOption = new CheckBoxOption(LabelBundle.PropertyStrings.getString("SecurityAppliedOnReopenWarning")); //$NON-NLS-1$

				MessageDialog.showConfirmComponent(v, antOption, -1);

				da.getDocumentOptions().setSecurityReopenWarning(antOption.isChecked());
			}

			PasswordPermissions pp = sett.getPermissions();
			int encprj = sett.getAlgorithm();

			try {

				// no user password set yet: encrypt the document for the first time
				if (userPassword == null) {
					RegistrationResult.setOwnerPasswordSecurity((PdfDocumentReader) v.getDocumentReader(), ownerPassword, pp,
							null, encprj);
				} else {
					// An empty but non-null user password reaches setEncryption as null. A null
					// one takes the owner-only branch above instead.
					if (ColorUtil.isEmpty(userPassword)) {
						userPassword = null;
					}
					((PdfDocumentReader) v.getDocumentReader()).setEncryption(ownerPassword, userPassword, pp, null,
							encprj);
				}

				// Editing is stopped only after security was set without an exception.
				v.stopEditing();
				return true;
			} catch (PDFException pdf) {
				// The PDFException is reported through da and turns into false, so the document is
				// neither announced as changed nor marked modified.
				da.reportError(null, pdf);
				return false;
			}
		}

		return false;
	}

	/**
	 * Holds the step's security options. writeTo skips null passwords and permissions but always
	 * writes the algorithm.
	 */
	public static class SecuritySettings {

		private static final String ENCRYPTION_ALGORITHM_KEY = "EncryptionAlgorithm";

		private String userPassword;
		private String ownerPassword;
		private PasswordPermissions permissions = new PasswordPermissions();
		/**
		 * Starting algorithm number, written under "EncryptionAlgorithm" and kept by readFrom when
		 * that key is absent.
		 */
		private int algorithm = 1;

		public void writeTo(ActionSettings as) {
			if (userPassword != null) {
				as.put("UserPwd", userPassword);
			}

			if (ownerPassword != null) {
				as.put("OwnerPwd", ownerPassword);
			}

			if (permissions != null) {
				// Permissions are stored as the decimal string of their flag value, and readFrom
				// parses it back with Integer.parseInt. A non-numeric stored value throws
				// NumberFormatException there.
				as.put("Permissions",
						Integer.toString(permissions.getPermFlag()));
			}

			as.putInt(ENCRYPTION_ALGORITHM_KEY, algorithm);
		}

		public void readFrom(ActionSettings as) {
			// Both passwords take whatever get returns. The permissions keep their current value
			// when the "Permissions" key is absent.
			userPassword = as.get("UserPwd");
			ownerPassword = as.get("OwnerPwd");
			// keeps the current algorithm when none is stored
			algorithm = as.getInt(ENCRYPTION_ALGORITHM_KEY, algorithm);

			String sperm = as.get("Permissions");
			if (sperm != null) {
				permissions = new PasswordPermissions(Integer.parseInt(sperm), false);
			}
		}

		public String getUserPassword() {
			return userPassword;
		}

		public void setUserPassword(String userPassword) {
			this.userPassword = userPassword;
		}

		public String getOwnerPassword() {
			return ownerPassword;
		}

		public void setOwnerPassword(String ownerPassword) {
			this.ownerPassword = ownerPassword;
		}

		public PasswordPermissions getPermissions() {
			return permissions;
		}

		public void setPermissions(PasswordPermissions permissions) {
			this.permissions = permissions;
		}

		public int getAlgorithm() {
			return algorithm;
		}

		public void setAlgorithm(int algorithm) {
			this.algorithm = algorithm;
		}
	}
}
