package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The security tab of the document properties: whether the document has an open and a
 * permissions password, its encryption, what each permission allows, the usage rights and
 * certification notes, and the buttons that edit or clear the security. SecurityController
 * fills the labels and handles the buttons.
 */
public class SecurityPanel extends JPanel {

	private final JLabel openPasswordLabel = new JLabel();
	private final JLabel permissionsPasswordLabel = new JLabel();
	private final JLabel encryptionLabel = new JLabel();

	private final JLabel printLabel = new JLabel();
	private final JLabel printHighResLabel = new JLabel();
	private final JLabel changeDocumentLabel = new JLabel();
	private final JLabel assembleLabel = new JLabel();
	private final JLabel extractLabel = new JLabel();
	private final JLabel accessibilityLabel = new JLabel();
	private final JLabel commentingLabel = new JLabel();
	private final JLabel fillFormsLabel = new JLabel();

	private final ButtonsPanel buttonsPanel = new ButtonsPanel();
	private final UsageRightsPanel usageRightsPanel = new UsageRightsPanel();
	private final JPanel docMDPPanel = new JPanel(new MigLayout("ins 5")); //$NON-NLS-1$
	private final JPanel restrictionNotePanel = new JPanel(new MigLayout("ins 5")); //$NON-NLS-1$
	private final JButton showLabelsButton = new JButton(LabelBundle.lookup.getString("SensitivityLabels")); //$NON-NLS-1$

	public SecurityPanel() {
		super(new MigLayout("wrap 1, fillx", "[grow, fill]")); //$NON-NLS-1$ //$NON-NLS-2$

		JPanel passwords = new JPanel(new MigLayout("wrap 2", "[][grow]")); //$NON-NLS-1$ //$NON-NLS-2$
		passwords.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("DocumentSecurity"))); //$NON-NLS-1$
		addRow(passwords, LabelBundle.lookup.getString("OpenPassword"), openPasswordLabel); //$NON-NLS-1$
		addRow(passwords, Localizer.AnnotationStrings.getString("PermissionsPassword"), permissionsPasswordLabel); //$NON-NLS-1$
		addRow(passwords, LabelBundle.lookup.getString("Encryption"), encryptionLabel); //$NON-NLS-1$
		passwords.add(buttonsPanel, "span 2, right"); //$NON-NLS-1$
		add(passwords);

		JPanel permissions = new JPanel(new MigLayout("wrap 2", "[][grow]")); //$NON-NLS-1$ //$NON-NLS-2$
		permissions.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Permissions"))); //$NON-NLS-1$
		addRow(permissions, Localizer.AnnotationStrings.getString("Printing"), printLabel); //$NON-NLS-1$
		addRow(permissions, LabelBundle.lookup.getString("PrintHighRes"), printHighResLabel); //$NON-NLS-1$
		addRow(permissions, Localizer.AnnotationStrings.getString("ChangeDocument"), changeDocumentLabel); //$NON-NLS-1$
		addRow(permissions, Localizer.AnnotationStrings.getString("DocumentAssembly"), assembleLabel); //$NON-NLS-1$
		addRow(permissions, LabelBundle.lookup.getString("Extract"), extractLabel); //$NON-NLS-1$
		addRow(permissions, LabelBundle.lookup.getString("Accessibility"), accessibilityLabel); //$NON-NLS-1$
		addRow(permissions, Localizer.AnnotationStrings.getString("Comments"), commentingLabel); //$NON-NLS-1$
		addRow(permissions, Localizer.AnnotationStrings.getString("FormFilling"), fillFormsLabel); //$NON-NLS-1$
		add(permissions);

		restrictionNotePanel.add(new JLabel(LabelBundle.lookup.getString("RestrictionLegend"))); //$NON-NLS-1$
		add(restrictionNotePanel);

		docMDPPanel.add(new JLabel(LabelBundle.lookup.getString("DocMDPNote"))); //$NON-NLS-1$
		add(docMDPPanel);

		add(usageRightsPanel);

		add(showLabelsButton, "growx 0, left"); //$NON-NLS-1$
	}

	private static void addRow(JPanel panel, String name, JLabel value) {
		panel.add(new JLabel(name + ":")); //$NON-NLS-1$
		panel.add(value);
	}

	public JLabel getOpenPasswordLabel() {
		return openPasswordLabel;
	}

	public JLabel getPermissionsPasswordLabel() {
		return permissionsPasswordLabel;
	}

	public JLabel getEncryptionLabel() {
		return encryptionLabel;
	}

	public JLabel getPrintLabel() {
		return printLabel;
	}

	public JLabel getPrintHighResLabel() {
		return printHighResLabel;
	}

	public JLabel getChangeDocumentLabel() {
		return changeDocumentLabel;
	}

	public JLabel getAssembleLabel() {
		return assembleLabel;
	}

	public JLabel getExtractLabel() {
		return extractLabel;
	}

	public JLabel getAccessibilityLabel() {
		return accessibilityLabel;
	}

	public JLabel getCommentingLabel() {
		return commentingLabel;
	}

	public JLabel getFillFormsLabel() {
		return fillFormsLabel;
	}

	public ButtonsPanel getButtonsPanel() {
		return buttonsPanel;
	}

	public UsageRightsPanel getUsageRightsPanel() {
		return usageRightsPanel;
	}

	/**
	 * The note shown when a certifying signature (DocMDP) limits the changes.
	 */
	public JPanel getDocMDPPanel() {
		return docMDPPanel;
	}

	/**
	 * The legend of the markers after a restricted permission.
	 */
	public JPanel getRestrictionNotePanel() {
		return restrictionNotePanel;
	}

	/**
	 * Shows the sensitivity labels of the document.
	 */
	public JButton getShowLabelsButton() {
		return showLabelsButton;
	}

	/**
	 * Edit opens the password security dialog, Clear removes the security.
	 */
	public static class ButtonsPanel extends JPanel {

		private final JButton editButton = new JButton(LabelBundle.lookup.getString("ChangeSettings")); //$NON-NLS-1$
		private final JButton clearButton = new JButton(LabelBundle.lookup.getString("Clear")); //$NON-NLS-1$

		public ButtonsPanel() {
			super(new FlowLayout(FlowLayout.RIGHT, 5, 0));
			add(editButton);
			add(clearButton);
		}

		public JButton getEditButton() {
			return editButton;
		}

		public JButton getClearButton() {
			return clearButton;
		}
	}

	/**
	 * The note on the usage rights of the document, with the button that removes them.
	 */
	public static class UsageRightsPanel extends JPanel {

		private final JButton clearButton = new JButton(LabelBundle.lookup.getString("Clear")); //$NON-NLS-1$

		public UsageRightsPanel() {
			super(new MigLayout("ins 5", "[grow][]")); //$NON-NLS-1$ //$NON-NLS-2$
			add(new JLabel(LabelBundle.lookup.getString("UsageRightsNote"))); //$NON-NLS-1$
			add(clearButton);
		}

		public JButton getClearButton() {
			return clearButton;
		}
	}
}
