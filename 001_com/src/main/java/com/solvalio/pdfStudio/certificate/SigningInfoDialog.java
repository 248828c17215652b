package com.solvalio.pdfStudio.certificate;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.TimestampServer;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.TimestampServerStore;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Asks what a signature is made with: the digital ID (a PKCS#12 file, one of its key entries and
 * the password), the reason, location and contact written into the signature, and the time-stamp
 * server, if any. OK builds the signing information; a digital ID that cannot be read is told
 * and the dialog stays open.
 */
public class SigningInfoDialog implements ActionListener {

	private static final String OK_COMMAND = "SigningInfoOk"; //$NON-NLS-1$
	private static final String CANCEL_COMMAND = "SigningInfoCancel"; //$NON-NLS-1$
	private static final String BROWSE_COMMAND = "SigningInfoBrowse"; //$NON-NLS-1$

	private final Form dialog;
	private final PdfDocumentReader document;
	private final AppSettings settings;
	private SigningInformation signingInfo;

	/**
	 * The dialog's controls.
	 */
	public static class Form extends BaseDialog {
		private final JTextField idFileField = new JTextField(24);
		private final JButton browseButton = new JButton("..."); //$NON-NLS-1$
		private final JComboBox<String> aliasCombo = new JComboBox<String>();
		private final JPasswordField passwordField = new JPasswordField(16);
		private final JTextField reasonField = new JTextField(24);
		private final JTextField locationField = new JTextField(24);
		private final JTextField contactField = new JTextField(24);
		private final JComboBox<Object> timestampCombo = new JComboBox<Object>();
		private final JCheckBox certifyCheck = new JCheckBox(LabelBundle.lookup.getString("CertifyDocument")); //$NON-NLS-1$
		private final JButton okButton = new JButton(Localizer.AnnotationStrings.getString("OK")); //$NON-NLS-1$
		private final JButton cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$

		Form(Window owner) {
			super(owner);
			setModal(true);
			setTitle(LabelBundle.lookup.getString("SignDocument")); //$NON-NLS-1$
			JPanel content = new JPanel(new MigLayout("fillx", "[right][grow,fill]")); //$NON-NLS-1$ //$NON-NLS-2$
			content.add(new JLabel(Messages.getString("DigitalIDs") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			content.add(idFileField, "split 2"); //$NON-NLS-1$
			content.add(browseButton, "growx 0, wrap"); //$NON-NLS-1$
			content.add(aliasCombo, "skip, wrap"); //$NON-NLS-1$
			content.add(new JLabel(Localizer.AnnotationStrings.getString("Password") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			content.add(passwordField, "wrap 10"); //$NON-NLS-1$
			content.add(new JLabel(Localizer.AnnotationStrings.getString("Reason") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			content.add(reasonField, "wrap"); //$NON-NLS-1$
			content.add(new JLabel(Localizer.AnnotationStrings.getString("Location") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			content.add(locationField, "wrap"); //$NON-NLS-1$
			content.add(new JLabel(Messages.getString("Contact") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			content.add(contactField, "wrap"); //$NON-NLS-1$
			content.add(new JLabel(LabelBundle.lookup.getString("TimestampServers") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			content.add(timestampCombo, "wrap"); //$NON-NLS-1$
			content.add(certifyCheck, "skip, wrap 10"); //$NON-NLS-1$
			ButtonBar bb = ButtonBar.create();
			bb.addButton(okButton, "tag ok"); //$NON-NLS-1$
			bb.addButton(cancelButton, "tag cancel"); //$NON-NLS-1$
			content.add(bb, "span, growx"); //$NON-NLS-1$
			setContentPane(content);
			getRootPane().setDefaultButton(okButton);
		}

		public JButton getOkButton() {
			return okButton;
		}

		public JButton getCancelButton() {
			return cancelButton;
		}

		public JTextField getIdFileField() {
			return idFileField;
		}

		public JButton getBrowseButton() {
			return browseButton;
		}

		public JComboBox<String> getAliasCombo() {
			return aliasCombo;
		}

		public JPasswordField getPasswordField() {
			return passwordField;
		}

		public JTextField getReasonField() {
			return reasonField;
		}

		public JTextField getLocationField() {
			return locationField;
		}

		public JTextField getContactField() {
			return contactField;
		}

		public JComboBox<Object> getTimestampCombo() {
			return timestampCombo;
		}

		public JCheckBox getCertifyCheck() {
			return certifyCheck;
		}
	}

	/**
	 * @param owner the window the dialog opens over
	 * @param document the document to be signed, or null when the signature is for several files
	 * @param settings the editor's settings
	 * @param certify whether the signature certifies the document at first
	 */
	public SigningInfoDialog(Component owner, PdfDocumentReader document, AppSettings settings, boolean certify) {
		this.document = document;
		this.settings = settings;
		dialog = new Form(owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner));
		dialog.getCertifyCheck().setSelected(certify);
		dialog.getTimestampCombo().addItem(Localizer.AnnotationStrings.getString("None")); //$NON-NLS-1$
		for (TimestampServer server : TimestampServerStore.getServers()) {
			dialog.getTimestampCombo().addItem(server.getDisplayName());
		}
		if (TimestampServerStore.getDefaultServer() != null) {
			dialog.getTimestampCombo().setSelectedItem(TimestampServerStore.getDefaultServer().getDisplayName());
		}
		// the first of the user's own digital IDs (Preferences, Digital IDs) is offered
		if (settings != null && !settings.getDigitalIds().isEmpty()) {
			dialog.getIdFileField().setText(settings.getDigitalIds().get(0)[0]);
			dialog.getIdFileField().setToolTipText(settings.getDigitalIds().get(0)[1]);
		}
		initButtons();
	}

	/**
	 * Wires the buttons to actionPerformed.
	 */
	protected void initButtons() {
		dialog.getOkButton().setActionCommand(OK_COMMAND);
		dialog.getOkButton().addActionListener(this);
		dialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
		dialog.getCancelButton().addActionListener(this);
		dialog.getBrowseButton().setActionCommand(BROWSE_COMMAND);
		dialog.getBrowseButton().addActionListener(this);
	}

	public Form getDialog() {
		return dialog;
	}

	public PdfDocumentReader getDocument() {
		return document;
	}

	public AppSettings getSettings() {
		return settings;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (OK_COMMAND.equals(e.getActionCommand())) {
			signingInfo = getSigningInfo();
			if (signingInfo != null) {
				dialog.dispose();
			}
		} else if (CANCEL_COMMAND.equals(e.getActionCommand())) {
			signingInfo = null;
			dialog.dispose();
		} else if (BROWSE_COMMAND.equals(e.getActionCommand())) {
			File file = FileDialogUtils.chooseFileToOpen(dialog, null, true, FileDialogUtils.OPEN_DIALOG, new String[] { "pfx", "p12" }, "pfx"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (file != null) {
				dialog.getIdFileField().setText(file.getAbsolutePath());
				fillAliases();
			}
		}
	}

	/**
	 * Lists the key entries of the chosen file; a file that needs the password first lists none
	 * until OK.
	 */
	private void fillAliases() {
		dialog.getAliasCombo().removeAllItems();
		try {
			KeyStore keyStore = loadKeyStore();
			Vector<String> aliases = new Vector<String>(Collections.list(keyStore.aliases()));
			for (String alias : aliases) {
				if (keyStore.isKeyEntry(alias)) {
					dialog.getAliasCombo().addItem(alias);
				}
			}
		} catch (Exception e) {
			// read again with the password on OK
		}
	}

	private KeyStore loadKeyStore() throws Exception {
		return KeyStores.load(new File(dialog.getIdFileField().getText().trim()), dialog.getPasswordField().getPassword());
	}

	/**
	 * The signing information the dialog's fields give, or null (the user is told why) when the
	 * digital ID cannot be read.
	 */
	public SigningInformation getSigningInfo() {
		String idFile = dialog.getIdFileField().getText().trim();
		if (idFile.length() == 0 || !new File(idFile).isFile()) {
			MessageDialog.showWarning(dialog, Localizer.AnnotationStrings.getString("EmptyRequiredFields")); //$NON-NLS-1$
			return null;
		}
		try {
			KeyStore keyStore = loadKeyStore();
			String alias = (String) dialog.getAliasCombo().getSelectedItem();
			if (alias == null) {
				for (String a : Collections.list(keyStore.aliases())) {
					if (keyStore.isKeyEntry(a)) {
						alias = a;
						break;
					}
				}
			}
			TimestampServer timestampServer = dialog.getTimestampCombo().getSelectedIndex() > 0
					? TimestampServerStore.findServer((String) dialog.getTimestampCombo().getSelectedItem()) : null;
			DigitalIdSigningInformation info = new DigitalIdSigningInformation(keyStore, alias, dialog.getPasswordField().getPassword(),
					timestampServer, dialog.getCertifyCheck().isSelected());
			info.setReason(dialog.getReasonField().getText());
			info.setLocation(dialog.getLocationField().getText());
			info.setContactInfo(dialog.getContactField().getText());
			return info;
		} catch (Exception e) {
			MessageDialog.showWarning(dialog, Localizer.AnnotationStrings.getString("InvalidPassword")); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * The signing information of the last OK, or null.
	 */
	public SigningInformation getResult() {
		return signingInfo;
	}

	/**
	 * Shows the dialog, starting with the given reason, location and contact (null leaves a field
	 * empty).
	 */
	public void display(String reason, String location, String contact) {
		dialog.getReasonField().setText(reason);
		dialog.getLocationField().setText(location);
		dialog.getContactField().setText(contact);
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setVisible(true);
	}
}
