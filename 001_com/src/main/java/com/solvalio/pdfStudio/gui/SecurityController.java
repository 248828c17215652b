/*
 * Drives the security section of the document properties window. It fills the panel's labels from
 * the document's password, encryption and permission state, and it acts as the one ActionListener
 * for that panel's buttons. Edit opens a PasswordSecurityDialog, whose OK, Cancel and
 * encryption-combo events also come back to actionPerformed. A successful OK applies the new
 * security through applySecurity and closes the dialog. Clear and clear-usage-rights change the
 * document directly. After changes, updateEditability enables or disables the editing controls of
 * the parent window and of the two other controllers to match the new permissions.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.RegistrationResult;
import com.solvalio.model.document.MacLocator;
import com.solvalio.model.view.edit.DocumentEditor;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.PermissionUtil;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.permissions.Restrictions;
import com.solvalio.pdf.security.EncryptionKey;
import com.solvalio.pdf.security.MacVerifier;
import com.solvalio.pdf.ui.CheckBoxOption;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.PasswordPrompter;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.MainFrame;
import com.solvalio.logging.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JLabel;

public class SecurityController extends CopyrightPanelBase implements ActionListener {
	private SecurityPanel permissionsPanel;
	private PdfDocumentReader document;
	private DocumentPropertiesPane parentWindow;
	private InitialViewController annotationPanel;
	private DocumentInfoController formPanel;
	/**
	 * Set when Edit opens the password dialog, and reset to null after a successful OK or a
	 * Cancel. The OK, Cancel and encryption branches of actionPerformed read it.
	 */
	private PasswordSecurityDialog passwordDialog;

	/**
	 * Holds the preference that decides whether applySecurity shows the reopen warning.
	 */
	private AppPreferences documentState;

	private DocumentEditor documentEditor;

	/**
	 * Most branches of actionPerformed compare commands with ==, so each button must be given
	 * these exact constants, not strings that are only equal to them.
	 */
	private static final String editCommand = "Edit";
	private static final String clearCommand = "Clear";
	private static final String clearUsageRightsCommand = "ClearUR";
	private static final String okCommand = "Ok";
	private static final String cancelCommand = "Cancel";
	private static final String encryptionCommand = "Encryption";
	private static final String showLabelsCommand = "CmdShowLabels";

	/**
	 * The localized texts are looked up once, when the class is initialized.
	 */
	private static final String notAllowedText = LabelBundle.PropertyStrings.getString("NotAllowed"); //$NON-NLS-1$
	private static final String allowedText = LabelBundle.PropertyStrings.getString("Allowed"); //$NON-NLS-1$

	private static final String yesText = Localizer.AnnotationStrings.getString("Yes"); //$NON-NLS-1$
	private static final String noText = Localizer.AnnotationStrings.getString("No"); //$NON-NLS-1$

	/**
	 * Fills the labels and sets panel visibility before wiring the panel's buttons to this
	 * listener. The password dialog's buttons are wired later, in showEncryptionDialog, each time
	 * that dialog is created.
	 */
	public SecurityController(DocumentPropertiesPane parentDialog, SecurityPanel securityPanel, PdfDocumentReader document,
			DocumentEditor documentEditor, AppPreferences documentState,
			InitialViewController annotationPanel, DocumentInfoController formPanel) {
		this.document = document;
		parentWindow = parentDialog;
		this.annotationPanel = annotationPanel;
		this.formPanel = formPanel;
		this.documentEditor = documentEditor;
		this.documentState = documentState;
		permissionsPanel = securityPanel;

		// setup the security values
		refreshPermissionLabels();
		updateVisibility();

		permissionsPanel.getButtonsPanel().getEditButton()
				.setActionCommand(SecurityController.editCommand);
		permissionsPanel.getButtonsPanel().getEditButton()
				.addActionListener(this);

		permissionsPanel.getButtonsPanel().getClearButton()
				.setActionCommand(SecurityController.clearCommand);
		permissionsPanel.getButtonsPanel().getClearButton()
				.addActionListener(this);

		permissionsPanel.getUsageRightsPanel().getClearButton()
				.setActionCommand(SecurityController.clearUsageRightsCommand);
		permissionsPanel.getUsageRightsPanel().getClearButton()
				.addActionListener(this);

		permissionsPanel.getShowLabelsButton()
				.setActionCommand(SecurityController.showLabelsCommand);

		permissionsPanel.getShowLabelsButton().addActionListener(this);
	}

	/**
	 * Used to reload all the labels in the security dialog
	 */
	private void refreshPermissionLabels() {
		// open password permissions

		if (document.hasOpenPassword()) {
			permissionsPanel.getOpenPasswordLabel().setText(yesText);
		} else {
			permissionsPanel.getOpenPasswordLabel().setText(noText);
		}

		if (document.hasPermissionsPassword()) {
			permissionsPanel.getPermissionsPasswordLabel().setText(yesText);
		} else {
			permissionsPanel.getPermissionsPasswordLabel().setText(noText);
		}

		// A key longer than 40 bits counts as high encryption. The label then adds the key length
		// and the algorithm name in parentheses; a 40-bit key, for example, gets the
		// low-encryption label.
		if (document.hasSecurityHandler()) {
			String level = SecurityLabels.lowEncryption;
			if (document.getSecurityKeyLength() > 40) {
				level = SecurityLabels.highEncryption;
			}

			String encryptionLevel = level + " (" + document.getSecurityKeyLength() + "-bit " + document.getEncryptionAlgorithm() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// When a MAC is present, its check result is appended to the label. A PDFException
			// during the check is logged and shown as invalid, so the label is still set.
			MacVerifier mac = MacLocator.findMac(document);
			if (mac != null) {
				try {
					if (mac.verify()) {
						encryptionLevel += ", " + SecurityLabels.macValid; //$NON-NLS-1$
					} else {
						encryptionLevel += ", " + SecurityLabels.macInvalid; //$NON-NLS-1$
					}
				} catch (PDFException e) {
					Logger.log(e);
					encryptionLevel += ", " + SecurityLabels.macInvalid; //$NON-NLS-1$
				}
			}

			permissionsPanel.getEncryptionLabel().setText(encryptionLevel);
		} else {
			permissionsPanel.getEncryptionLabel().setText(SecurityLabels.notEncrypted);
		}

		AllPDFPermissions permissions = document.getPermissions();

		setRestrictionLabel(permissionsPanel.getPrintLabel(), permissions.getPrintRestrictions(false));
		setRestrictionLabel(permissionsPanel.getPrintHighResLabel(), permissions.getPrintHighResRestrictions(false));
		setRestrictionLabel(permissionsPanel.getChangeDocumentLabel(), permissions.getChangeDocumentRestrictions(false));

		setRestrictionLabel(permissionsPanel.getAssembleLabel(), permissions.getAssembleDocumentRestrictions(false));
		setRestrictionLabel(permissionsPanel.getExtractLabel(), permissions.getExtractTextGraphicsRestrictions(false));
		setRestrictionLabel(permissionsPanel.getAccessibilityLabel(), permissions.getExtractTextGraphicsForAccessibilityRestrictions(false));
		setRestrictionLabel(permissionsPanel.getCommentingLabel(), permissions.getModifyAnnotsRestrictions(false));
		setRestrictionLabel(permissionsPanel.getFillFormsLabel(), permissions.getFillFormFieldsRestrictions(false));

		// The window is re-packed because the restriction labels can turn into longer HTML text.
		parentWindow.pack();
	}

	/**
	 * A restricted label gets HTML with markers for each source of the restriction. Its minimum
	 * size is pinned to its preferred size so the layout cannot shrink it below its text.
	 */
	private void setRestrictionLabel(JLabel restrictLabel, Restrictions restrictions) {
		if (!restrictions.isRestricted()) {
			restrictLabel.setText(allowedText);
		} else {
			restrictLabel.setText("<html>" + notAllowedText + " " + buildRestrictionMarkup(restrictions) + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			restrictLabel.setMinimumSize(restrictLabel.getPreferredSize());
		}
	}

	/**
	 * Appends one coloured symbol per source of restriction, always in this order: password
	 * permissions (*), usage rights (dagger), DocMDP (double dagger), signature (section sign). A
	 * restriction from both the password and a signature gives a red * followed by a green section
	 * sign. The result is empty when no source applies.
	 */
	public String buildRestrictionMarkup(Restrictions permissions) {
		StringBuffer markup = new StringBuffer();
		if (permissions.isRestrictedByPasswordPermissions()) {
			markup.append("<span style=\"color:red\">*</span>"); //$NON-NLS-1$
		}

		if (permissions.isRestrictedByUsageRightsPermissions()) {
			markup.append("<span style=\"color:purple\">&dagger</span>"); //$NON-NLS-1$
		}

		if (permissions.isRestrictedByDocMDPPermissions()) {
			markup.append("<span style=\"color:blue\">&Dagger</span>"); //$NON-NLS-1$
		}

		if (permissions.isRestrictedBySignature()) {
			markup.append("<span style=\"color:green\">\u00A7</span>"); //$NON-NLS-1$
		}

		return markup.toString();
	}

	/**
	 * The DocMDP and usage-rights panels are shown only when the document has those permission
	 * entries. The restriction note is shown only when PermissionUtil reports restrictions.
	 */
	private void updateVisibility() {
		AllPDFPermissions permissions = document.getPermissions();
		permissionsPanel.getDocMDPPanel().setVisible(
				permissions.getDocMDPPermissions() != null);
		permissionsPanel.getUsageRightsPanel().setVisible(
				permissions.getUsageRightsPermissions() != null);
		permissionsPanel.getRestrictionNotePanel()
				.setVisible(PermissionUtil.hasRestrictions(document));
	}

	/**
	 * If the document has a permissions password, the user must enter it first; a null result from
	 * the prompt means cancel and returns before any dialog is made. That password, or null, is
	 * then passed to the password handler to get the existing open password, which prefills the
	 * dialog.
	 */
	private void showEncryptionDialog() {
		String userPassword = null;
		String openPassword = null;

		if (document.hasPermissionsPassword()) {
			userPassword = PasswordPrompter.requestPermissionsPassword(parentWindow, document);
			if (userPassword == null) {
				return;
			}
		}

		if (document.hasOpenPassword()) {
			openPassword = RegistrationResult.getSecurityManager(document).getPasswordHandler().getOpenPassword(userPassword);
		}

		// generate and populate a dialog
		passwordDialog = new PasswordSecurityDialog(parentWindow, openPassword, userPassword,
				document.hasOpenPassword(), document.hasPermissionsPassword());

		// compute encryption level
		passwordDialog.getSecurityPanel().setPermissions(document.getPermissions().getPasswordPermissions());

		// Sets the combo from the current settings: index 1 when no algorithm is set or for
		// 128-bit AES, 2 for 256-bit AES, and 3 for 256-bit AES with a MAC. Any other case keeps
		// the dialog's default selection.
		if (document.getEncryptionAlgorithm() == null || document.getEncryptionAlgorithm().equalsIgnoreCase("aes") && document.getSecurityKeyLength() == 128) { //$NON-NLS-1$
			passwordDialog.getSecurityPanel().getEncryptionPanel().getEncryptionCombo().setSelectedIndex(1);
		} else if (document.getEncryptionAlgorithm().equalsIgnoreCase("aes") && document.getSecurityKeyLength() == 256) { //$NON-NLS-1$
			if (MacLocator.findMac(document) != null) {
				passwordDialog.getSecurityPanel().getEncryptionPanel().getEncryptionCombo().setSelectedIndex(3);
			} else {
				passwordDialog.getSecurityPanel().getEncryptionPanel().getEncryptionCombo().setSelectedIndex(2);
			}
		}

		// With no permissions password yet, the permissions check box starts selected.
		if (!document.hasPermissionsPassword()) {
			passwordDialog.getSecurityPanel().getPermissionsCheckBox().setSelected(true);
		}

		// populate the dialog
		passwordDialog.getOkButton().setActionCommand(okCommand);
		passwordDialog.getOkButton().addActionListener(this);

		passwordDialog.getCancelButton().setActionCommand(cancelCommand);
		passwordDialog.getCancelButton().addActionListener(this);

		// Pressing Enter in the dialog triggers OK.
		passwordDialog.getRootPane().setDefaultButton(
				passwordDialog.getOkButton());

		// The listener is added only after the initial setSelectedIndex calls, so those
		// programmatic selections do not reach actionPerformed.
		passwordDialog.getSecurityPanel().getEncryptionPanel().getEncryptionCombo().setActionCommand(encryptionCommand);
		passwordDialog.getSecurityPanel().getEncryptionPanel().getEncryptionCombo().addActionListener(this);

		// show dialog
		passwordDialog.setLocationRelativeTo(parentWindow);
		passwordDialog.setVisible(true);

		System.out.println();
	}

	// --------------------------------------------------------
	//
	// ActionListener
	//
	// ---------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent command) {
		// insure user wants to edit security
		if (command.getActionCommand() == SecurityController.editCommand) {

			// Signed documents are refused before any password prompt. A failure while reading the
			// signature state also stops the edit, after an error dialog.
			try {
				if (RegistrationResult.isSigned(document)) {
					MessageDialog.showError(parentWindow,
							new PDFPermissionException(Localizer.AnnotationStrings
									.getString("SignedEditSecurityWarning")));
					return;
				}
			} catch (PDFException ex) {
				MessageDialog.showErrorWithException(parentWindow, LabelBundle.PropertyStrings
						.getString("ChangeDocumentSecurity"), ex.getMessage(), ex);
				return;
			}

			showEncryptionDialog();
			// The labels are rebuilt once showEncryptionDialog has returned.
			refreshPermissionLabels();
		} else if (command.getActionCommand() == SecurityController.clearCommand) {
			// if user pressed the clear, remove the security
			clearSecurity();
			updateEditability();
		} else if (command.getActionCommand().equals(clearUsageRightsCommand)) {
			// if user pressed the clear usage rights button, remove the usage rights
			clearUsageRights();
			updateEditability();
		} else if (command.getActionCommand() == SecurityController.okCommand) {
			// When applySecurity returns false the dialog stays open, so the user can correct the
			// entries.
			if (applySecurity()) {
				updateEditability();
				passwordDialog.dispose();
				passwordDialog = null;
			}
		} else if (command.getActionCommand() == SecurityController.cancelCommand) {
			// dismiss the password dialog on cancel
			passwordDialog.dispose();
			passwordDialog = null;
		} else if (command.getActionCommand() == SecurityController.encryptionCommand) {
			// If a 256-bit entry is chosen without AES-256 support, the popup closes, a warning is
			// shown and the selection is forced back to index 1, with its compatibility text set
			// by hand. That setSelectedIndex fires this handler again, which then runs the else
			// branch. Choosing any other entry for a document whose open password uses 256-bit AES
			// forces the open-password box on and warns.
			Object selectedEncryption = passwordDialog.getSecurityPanel().getEncryptionPanel().getEncryptionCombo().getSelectedItem();
			if (selectedEncryption.equals("256 AES") || selectedEncryption.equals("256 AES with PDF MAC")) { //$NON-NLS-1$ //$NON-NLS-2$
				if (!EncryptionKey.isAes256Supported()) {
					passwordDialog.getSecurityPanel().getEncryptionPanel().getEncryptionCombo().hidePopup();

					MessageDialog.showWarning(passwordDialog, Localizer.AnnotationStrings.getString("Error256Encryption")); //$NON-NLS-1$
					passwordDialog.getSecurityPanel().getEncryptionPanel().getEncryptionCombo().setSelectedIndex(1);
					passwordDialog.getSecurityPanel().getEncryptionPanel().getCompatibilityLabel().setText("Acrobat 7+"); //$NON-NLS-1$
				}
			} else if (document.hasOpenPassword() && document.getEncryptionAlgorithm().equalsIgnoreCase("aes") && document.getSecurityKeyLength() == 256) { //$NON-NLS-1$
				passwordDialog.getSecurityPanel().getOpenPasswordCheckBox().setSelected(true);
				MessageDialog.showWarning(passwordDialog, LabelBundle.PropertyStrings
						.getString("256to128OpenPasswordError")); //$NON-NLS-1$
			}
		} else if (command.getActionCommand() == SecurityController.showLabelsCommand) {
			showLabels();
		}

	}

	/**
	 * Casts the properties window's parent to MainFrame, so that window must be owned by a
	 * MainFrame or a ClassCastException follows.
	 */
	private void showLabels() {
		PurviewLabelController dlgLabels = new PurviewLabelController(
				(MainFrame) parentWindow.getParent(), document);
		dlgLabels.showLabels();
	}

	/**
	 * Metadata and custom properties are editable only when both edit and modify are allowed. The
	 * other fields, the property buttons and the two controllers depend on edit permission alone.
	 */
	private void updateEditability() {
		parentWindow.getMetadataPanel().setEditable(PermissionUtil
				.isEditAllowed(document)
				&& PermissionUtil.isModifyAllowed(document), true);
		parentWindow.getCustomPropertiesPanel().setEditable(PermissionUtil
				.isEditAllowed(document)
				&& PermissionUtil.isModifyAllowed(document), true);

		boolean editable = PermissionUtil.isEditAllowed(document);
		parentWindow.getTitleField().setEditable(editable);
		parentWindow.getAuthorField().setEditable(editable);
		parentWindow.getSubjectField().setEditable(editable);

		parentWindow.getKeywordsField().setEditable(editable);

		parentWindow.getAddPropertyButton().setEnabled(editable);
		parentWindow.getEditPropertyButton().setEnabled(editable);
		parentWindow.getDeletePropertyButton().setEnabled(editable);

		formPanel.setFieldsEnabled(editable);

		annotationPanel.setControlsEnabled(editable);
	}

	/**
	 * Clear all the settings for the security dialog
	 */
	private void clearSecurity() {
		String password = null;

		// The password prompt comes before the signature check, so a signed document still asks
		// for the password before it refuses.
		if (document.hasPermissionsPassword()) {
			password = PasswordPrompter
					.requestPermissionsPassword(parentWindow, document);
			if (password == null) {
				return;
			}
		}

		try {
			if (RegistrationResult.isSigned(document)) {
				MessageDialog
						.showError(parentWindow,
								new PDFPermissionException(Localizer.AnnotationStrings
										.getString("SignedClearSecurityWarning")));
				return;
			}
			document.removeSecurity(password);
			// The labels are refreshed only when removal succeeds; a PDFException shows an error
			// and leaves them unchanged.
			documentEditor.documentChanged();

			refreshPermissionLabels();
		} catch (PDFException ex) {
			MessageDialog.showErrorWithException(parentWindow, LabelBundle.PropertyStrings
					.getString("Clear"), ex.getMessage(), ex); //$NON-NLS-1$
		}
	}

	/**
	 * Clear the usage rights for the security dialog
	 */
	private void clearUsageRights() {
		// Only a response of 0 goes on to clear the usage rights. The labels and panel visibility
		// are then rebuilt, because the usage-rights panel may need to disappear.
		int response = MessageDialog
				.showConfirm(
						passwordDialog,
						LabelBundle.PropertyStrings.getString("ClearUsageRights"), 2); //$NON-NLS-1$
		if (response == 0) {
			try {
				document.clearUsageRights();
			} catch (PDFException ex) {
				MessageDialog.showErrorWithException(parentWindow, LabelBundle.PropertyStrings
						.getString("Clear"), ex.getMessage(), ex); //$NON-NLS-1$
			}

			refreshPermissionLabels();
			updateVisibility();

			MessageDialog.showMessage(passwordDialog,
					LabelBundle.PropertyStrings.getString("UsageRightsCleared")); //$NON-NLS-1$
		}
	}

	/**
	 * Returns true only after the document's security has been set. It returns false when the
	 * dialog gives no values, when the OwnerPwd entry is empty, or when setting security throws,
	 * and the dialog then stays open.
	 */
	private boolean applySecurity() {
		Hashtable encryptInfo = passwordDialog.getSecurityPanel().getSecurityValues();
		if (encryptInfo != null) {
			String userPassword = (String) encryptInfo.get("UserPwd"); //$NON-NLS-1$
			String openPassword = (String) encryptInfo.get("OwnerPwd"); //$NON-NLS-1$

			if (ColorUtil.isEmpty(openPassword)) {
				MessageDialog
						.showWarning(passwordDialog, LabelBundle.PropertyStrings
								.getString("ChangePermissionsPasswordEmpty")); //$NON-NLS-1$
				return false;
			}

			// While the preference is on, the reopen warning is shown and the check box state is
			// stored back as the new preference value.
			if (documentState.isSecurityReopenWarning()) {
				CheckBoxOption msg = new CheckBoxOption(
						LabelBundle.PropertyStrings.getString("SecurityAppliedOnReopenWarning")); //$NON-NLS-1$
				MessageDialog.showConfirmComponent(passwordDialog, msg,
						-1);
				documentState.setSecurityReopenWarning(msg.isChecked());
			}

			PasswordPermissions permissions = (PasswordPermissions) encryptInfo
					.get("Permissions"); //$NON-NLS-1$

			// Maps the combo text to an encryption type code: RC4 gives 0, 256 AES gives 3, 256
			// AES with PDF MAC gives 5, and anything else keeps 1.
			int encryptionType = 1;
			if (passwordDialog.getSecurityPanel().getEncryptionPanel().getEncryptionCombo()
					.getSelectedItem().equals("RC4")) { //$NON-NLS-1$
				encryptionType = 0;
			} else if (passwordDialog.getSecurityPanel().getEncryptionPanel().getEncryptionCombo()
					.getSelectedItem().equals("256 AES")) { //$NON-NLS-1$
				encryptionType = 3;
			} else if (passwordDialog.getSecurityPanel().getEncryptionPanel().getEncryptionCombo()
					.getSelectedItem().equals("256 AES with PDF MAC")) { //$NON-NLS-1$
				encryptionType = 5;
			}

			try {
				// A null user password takes the owner-only path through RegistrationResult. An
				// empty one is turned into null before setPasswordSecurity is called.
				if (userPassword == null) {
					RegistrationResult.setOwnerPasswordSecurity(document, openPassword, permissions,
							passwordDialog.getCurrentPermissionsPassword(), encryptionType);
				} else {
					if (ColorUtil.isEmpty(userPassword)) {
						userPassword = null;
					}

					document.setPasswordSecurity(openPassword, userPassword, permissions,
							passwordDialog.getCurrentPermissionsPassword(), encryptionType);
				}

				UsageStats.securityChanges++;

				documentEditor.documentChanged();

			} catch (PDFException ex) {
				MessageDialog.showErrorWithException(passwordDialog,
						passwordDialog.getTitle(), ex.getMessage(), ex);
				return false;
			}

			return true;
		}

		return false;
	}
}
