package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

/**
 * Asks for the passwords and permissions of a document: the open (user) password, the permissions
 * (owner) password, what a reader without the permissions password may do, and the encryption.
 * The caller wires the OK and Cancel buttons and reads the values from the password panel.
 */
public class PasswordSettingsDialog extends BaseDialog {

	private PasswordPanel passwordPanel;
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * @param userPassword the open password shown at first, may be null
	 * @param ownerPassword the permissions password shown at first, may be null
	 * @param hasUserPassword whether the document asks for an open password
	 * @param hasOwnerPassword whether the document has a permissions password
	 */
	public PasswordSettingsDialog(Window parent, String userPassword, String ownerPassword, boolean hasUserPassword, boolean hasOwnerPassword) {
		super(parent);
		setTitle(LabelBundle.lookup.getString("SecuritySettings")); //$NON-NLS-1$
		setModal(true);

		passwordPanel = new PasswordPanel(userPassword, ownerPassword, hasUserPassword, hasOwnerPassword);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(getOkButton());
		buttons.add(getCancelButton());

		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		content.add(passwordPanel, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		pack();
		setResizable(false);
	}

	public PasswordPanel getPasswordPanel() {
		return passwordPanel;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.AnnotationStrings.getString("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}

	/**
	 * The encryption of the document. The action wizard stores RC4, 128 AES and 256 AES, so the
	 * choice with a PDF MAC is not offered here.
	 */
	public static class AlgorithmPanel extends EncryptionPanel {

		public AlgorithmPanel() {
			super(true);
			getEncryptionCombo().removeItem(AES_256_MAC);
		}

		public JComboBox getAlgorithmCombo() {
			return getEncryptionCombo();
		}
	}

	/**
	 * The password fields, the permission boxes and the encryption.
	 */
	public static class PasswordPanel extends JPanel {

		private final JCheckBox userPasswordBox;
		private final JPasswordField userPasswordField;
		private final JCheckBox noOwnerPasswordBox;
		private final JPasswordField ownerPasswordField;
		private final JCheckBox printBox;
		private final JCheckBox printHighResBox;
		private final JCheckBox changeDocumentBox;
		private final JCheckBox assembleBox;
		private final JCheckBox extractBox;
		private final JCheckBox accessibilityBox;
		private final JCheckBox commentingBox;
		private final JCheckBox fillFormsBox;
		private final AlgorithmPanel algorithmPanel;

		public PasswordPanel(String userPassword, String ownerPassword, boolean hasUserPassword, boolean hasOwnerPassword) {
			super(new MigLayout("wrap 2", "[][grow, fill]")); //$NON-NLS-1$ //$NON-NLS-2$

			userPasswordBox = new JCheckBox(Localizer.AnnotationStrings.getString("Password") + ":", hasUserPassword); //$NON-NLS-1$ //$NON-NLS-2$
			userPasswordField = new JPasswordField(userPassword, 20);
			userPasswordField.setEnabled(hasUserPassword);
			userPasswordBox.addActionListener(e -> userPasswordField.setEnabled(userPasswordBox.isSelected()));
			add(userPasswordBox);
			add(userPasswordField);

			add(new JLabel(Localizer.AnnotationStrings.getString("PermissionsPassword") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			ownerPasswordField = new JPasswordField(ownerPassword, 20);
			add(ownerPasswordField);
			noOwnerPasswordBox = new JCheckBox("No " + Localizer.AnnotationStrings.getString("PermissionsPassword"), !hasOwnerPassword); //$NON-NLS-1$ //$NON-NLS-2$
			noOwnerPasswordBox.addActionListener(e -> ownerPasswordField.setEnabled(!noOwnerPasswordBox.isSelected()));
			ownerPasswordField.setEnabled(hasOwnerPassword);
			add(noOwnerPasswordBox, "skip 1"); //$NON-NLS-1$

			JPanel permissions = new JPanel(new MigLayout("wrap 2, ins 5")); //$NON-NLS-1$
			permissions.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Allowed"))); //$NON-NLS-1$
			printBox = addBox(permissions, Localizer.AnnotationStrings.getString("Printing")); //$NON-NLS-1$
			printHighResBox = addBox(permissions, Localizer.AnnotationStrings.getString("Print") + " (High Resolution)"); //$NON-NLS-1$ //$NON-NLS-2$
			changeDocumentBox = addBox(permissions, Localizer.AnnotationStrings.getString("ChangeDocument")); //$NON-NLS-1$
			assembleBox = addBox(permissions, Localizer.AnnotationStrings.getString("DocumentAssembly")); //$NON-NLS-1$
			extractBox = addBox(permissions, LabelBundle.lookup.getString("Extract")); //$NON-NLS-1$
			accessibilityBox = addBox(permissions, LabelBundle.lookup.getString("Accessibility")); //$NON-NLS-1$
			commentingBox = addBox(permissions, Localizer.AnnotationStrings.getString("Comments")); //$NON-NLS-1$
			fillFormsBox = addBox(permissions, Localizer.AnnotationStrings.getString("FormFilling")); //$NON-NLS-1$
			add(permissions, "span 2, growx"); //$NON-NLS-1$

			algorithmPanel = new AlgorithmPanel();
			add(algorithmPanel, "span 2, growx"); //$NON-NLS-1$
		}

		private static JCheckBox addBox(JPanel panel, String text) {
			JCheckBox box = new JCheckBox(text, true);
			panel.add(box);
			return box;
		}

		public AlgorithmPanel getAlgorithmPanel() {
			return algorithmPanel;
		}

		/**
		 * Selected when the document gets no permissions password.
		 */
		public JCheckBox getNoOwnerPasswordBox() {
			return noOwnerPasswordBox;
		}

		public void setPermissions(PasswordPermissions permissions) {
			if (permissions == null) {
				permissions = new PasswordPermissions();
			}
			printBox.setSelected(permissions.isPrintAllowed());
			printHighResBox.setSelected(permissions.isPrintHighResAllowed());
			changeDocumentBox.setSelected(permissions.isChangeDocumentAllowed());
			assembleBox.setSelected(permissions.isAssembleDocumentAllowed());
			extractBox.setSelected(permissions.isExtractTextGraphicsAllowed());
			accessibilityBox.setSelected(permissions.isExtractTextGraphicsForAccessibilityAllowed());
			commentingBox.setSelected(permissions.isModifyAnnotsAllowed());
			fillFormsBox.setSelected(permissions.isFillFormFieldsAllowed());
		}

		public PasswordPermissions getPermissions() {
			PasswordPermissions permissions = new PasswordPermissions();
			permissions.setPrintAllowed(printBox.isSelected());
			permissions.setPrintHighResAllowed(printHighResBox.isSelected());
			permissions.setChangeDocumentAllowed(changeDocumentBox.isSelected());
			permissions.setAssembleDocumentAllowed(assembleBox.isSelected());
			permissions.setExtractTextGraphicsAllowed(extractBox.isSelected());
			permissions.setExtractTextGraphicsForAccessibilityAllowed(accessibilityBox.isSelected());
			permissions.setModifyAnnotsAllowed(commentingBox.isSelected());
			permissions.setFillFormFieldsAllowed(fillFormsBox.isSelected());
			return permissions;
		}

		/**
		 * The values under "UserPwd" (absent without an open password), "OwnerPwd" (the open
		 * password, or empty, without a permissions password) and "Permissions".
		 */
		public Hashtable getPasswordValues() {
			Hashtable<String, Object> values = new Hashtable<String, Object>();
			if (userPasswordBox.isSelected()) {
				values.put("UserPwd", new String(userPasswordField.getPassword())); //$NON-NLS-1$
			}
			values.put("OwnerPwd", noOwnerPasswordBox.isSelected() ? (String) values.getOrDefault("UserPwd", "") : new String(ownerPasswordField.getPassword())); //$NON-NLS-1$ //$NON-NLS-2$
			values.put("Permissions", getPermissions()); //$NON-NLS-1$
			return values;
		}

		/**
		 * The encryption choice, as the security tab's controller reads it.
		 */
		public EncryptionPanel getEncryptionPanel() {
			return algorithmPanel;
		}

		/**
		 * Selected when the document gets no permissions password, as getNoOwnerPasswordBox.
		 */
		public JCheckBox getPermissionsCheckBox() {
			return noOwnerPasswordBox;
		}

		/**
		 * Selected when the document asks for an open password.
		 */
		public JCheckBox getOpenPasswordCheckBox() {
			return userPasswordBox;
		}

		/**
		 * The values as getPasswordValues gives them.
		 */
		public Hashtable getSecurityValues() {
			return getPasswordValues();
		}
	}
}
