package com.solvalio.notes.signing;

import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdfStudio.certificate.DigitalIdSigningInformation;
import com.solvalio.pdfStudio.util.TimestampServerStore;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Asks for what a signature needs: the digital ID (a PKCS#12 file and its password, the first key
 * entry of it signs) and, when the dialog is shown, where the signed document is saved.
 */
public class SigningDialog {

	/**
	 * The signed document overwrites the document's own file.
	 */
	public static final int SAVE_OVERWRITE = 0;

	/**
	 * The signed document is saved to the file {@link #getSaveFile()} returns.
	 */
	public static final int SAVE_AS = 2;

	private int saveChoice = -1;
	private File saveFile;
	private boolean certify;

	/**
	 * Whether the signature to be made certifies the document.
	 */
	public void setCertify(boolean certify) {
		this.certify = certify;
	}

	private File digitalId;

	/**
	 * The digital ID the chooser starts on (the first one registered on the Digital IDs page).
	 */
	public void setDigitalId(File digitalId) {
		this.digitalId = digitalId;
	}

	/**
	 * Signing needs nothing beyond what the dialog asks for.
	 */
	public boolean checkPrerequisites(Window parent) {
		return true;
	}

	/**
	 * @param source the document's file, offered as the place to save
	 * @param showDialog true to ask where the signed document is saved too; false overwrites the
	 *            document's own file
	 * @return the signing information of the digital ID chosen, or null when the user cancelled
	 */
	public SigningInformation getSigningInformation(Window parent, File source, boolean showDialog) {
		saveChoice = -1;
		saveFile = null;

		JFileChooser chooser = new JFileChooser(source != null ? source.getParentFile() : null);
		chooser.setDialogTitle("Digital ID"); //$NON-NLS-1$
		chooser.setFileFilter(new FileNameExtensionFilter("PKCS#12 (*.pfx, *.p12)", "pfx", "p12")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (digitalId != null) {
			chooser.setSelectedFile(digitalId);
		}
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		JPasswordField password = new JPasswordField(20);
		if (JOptionPane.showConfirmDialog(parent, password, "Password", JOptionPane.OK_CANCEL_OPTION, //$NON-NLS-1$
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return null;
		}

		SigningInformation info;
		try (InputStream in = new FileInputStream(chooser.getSelectedFile())) {
			java.security.KeyStore keyStore = java.security.KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
			keyStore.load(in, password.getPassword());
			String alias = firstKeyAlias(keyStore);
			if (alias == null) {
				showError(parent, "The digital ID holds no private key."); //$NON-NLS-1$
				return null;
			}
			info = new DigitalIdSigningInformation(keyStore, alias, password.getPassword(), TimestampServerStore.getDefaultServer(), certify);
		} catch (Exception e) {
			showError(parent, e.getMessage());
			return null;
		}

		if (!showDialog) {
			saveChoice = SAVE_OVERWRITE;
			return info;
		}
		Object[] options = { "Save", "Save As...", "Cancel" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		int choice = JOptionPane.showOptionDialog(parent, "Save the signed document", "Sign", //$NON-NLS-1$ //$NON-NLS-2$
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		if (choice == 0) {
			saveChoice = SAVE_OVERWRITE;
		} else if (choice == 1) {
			JFileChooser saver = new JFileChooser(source != null ? source.getParentFile() : null);
			saver.setFileFilter(new FileNameExtensionFilter("PDF (*.pdf)", "pdf")); //$NON-NLS-1$ //$NON-NLS-2$
			if (saver.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			saveFile = saver.getSelectedFile();
			saveChoice = SAVE_AS;
		} else {
			return null;
		}
		return info;
	}

	/**
	 * -1 when cancelled, {@link #SAVE_OVERWRITE} or {@link #SAVE_AS}.
	 */
	public int getSaveChoice() {
		return saveChoice;
	}

	public File getSaveFile() {
		return saveFile;
	}

	private static String firstKeyAlias(java.security.KeyStore keyStore) throws java.security.KeyStoreException {
		Enumeration<String> aliases = keyStore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			if (keyStore.isKeyEntry(alias)) {
				return alias;
			}
		}
		return null;
	}

	private static void showError(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, "Sign", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
	}
}
