package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.RegistrationResult;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPasswordException;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.security.EncryptionKey;
import com.solvalio.pdf.security.MacVerifier;
import com.solvalio.pdf.security.mac.MacToken;

/**
 * Password security as the security tab of the document properties sets it: the passwords and
 * permission boxes filled in the password dialog encrypt the document on Save; the saved file asks
 * for its password, refuses a wrong one with the security handler's own message, keeps the
 * permission bits as the dialog set them, and gives back its open password for the permissions
 * password, as the dialog shows it when the security is changed again.
 */
public class SecurityJobTest {

	@TempDir
	Path dir;

	private static List<Component> all(Container c, List<Component> list) {
		for (Component x : c.getComponents()) {
			list.add(x);
			if (x instanceof Container) {
				all((Container) x, list);
			}
		}
		return list;
	}

	@Test
	void passwordAndPermissionsSetInTheDialogHoldAfterSaveAndReopen() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		File plain = dir.resolve("plain.pdf").toFile();
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		doc.saveToFile(plain.getPath());
		PdfDocumentReader reader = new PdfDocumentReader(plain.getPath(), null);

		// As the security tab opens it for a document without security.
		PasswordSecurityDialog dialog = new PasswordSecurityDialog(null, null, null, reader.hasOpenPassword(),
				reader.hasPermissionsPassword());
		PasswordSettingsDialog.PasswordPanel panel = dialog.getSecurityPanel();
		panel.getOpenPasswordCheckBox().doClick();
		panel.getPermissionsCheckBox().doClick();
		List<JPasswordField> passwords = new ArrayList<>();
		for (Component c : all(dialog.getContentPane(), new ArrayList<>())) {
			if (c instanceof JPasswordField) {
				passwords.add((JPasswordField) c);
			} else if (c instanceof JCheckBox && (Localizer.AnnotationStrings.getString("Printing").equals(((JCheckBox) c).getText()) //$NON-NLS-1$
					|| Localizer.AnnotationStrings.getString("Comments").equals(((JCheckBox) c).getText()))) { //$NON-NLS-1$
				((JCheckBox) c).doClick();
			}
		}
		passwords.get(0).setText("user1"); //$NON-NLS-1$
		passwords.get(1).setText("owner1"); //$NON-NLS-1$
		assertEquals(EncryptionPanel.AES_128, panel.getEncryptionPanel().getEncryptionCombo().getSelectedItem());

		// As SecurityController.applySecurity sets it: 128 AES is type 1.
		Hashtable values = panel.getSecurityValues();
		reader.setPasswordSecurity((String) values.get("OwnerPwd"), (String) values.get("UserPwd"), //$NON-NLS-1$ //$NON-NLS-2$
				(PasswordPermissions) values.get("Permissions"), dialog.getCurrentPermissionsPassword(), 1); //$NON-NLS-1$
		dialog.dispose();
		File secured = dir.resolve("secured.pdf").toFile();
		reader.saveToFile(secured.getPath());

		assertThrows(PDFException.class, () -> new PdfDocumentReader(secured.getPath(), null));
		PDFPasswordException wrong = assertThrows(PDFPasswordException.class,
				() -> new PdfDocumentReader(secured.getPath(), () -> new String[] { "wrong" })); //$NON-NLS-1$
		assertEquals(Localizer.AnnotationStrings.getString("InvalidPassword"), wrong.getMessage()); //$NON-NLS-1$

		PdfDocumentReader reopened = new PdfDocumentReader(secured.getPath(), () -> new String[] { "user1" }); //$NON-NLS-1$
		assertTrue(reopened.hasOpenPassword());
		assertTrue(reopened.hasPermissionsPassword());
		assertEquals("AES", reopened.getEncryptionAlgorithm()); //$NON-NLS-1$
		assertEquals(128, reopened.getSecurityKeyLength());
		PasswordPermissions permissions = reopened.getPermissions().getPasswordPermissions();
		assertEquals(((PasswordPermissions) values.get("Permissions")).getPermFlag(), permissions.getPermFlag()); //$NON-NLS-1$
		assertFalse(permissions.isPrintAllowed());
		assertEquals(0, permissions.getPermFlag() & 32); // comments
		assertTrue(permissions.isChangeDocumentAllowed());
		assertTrue(permissions.isExtractTextGraphicsAllowed());
		assertTrue(permissions.isPrintHighResAllowed());

		assertEquals("user1", RegistrationResult.getSecurityManager(reopened).getPasswordHandler().getOpenPassword("owner1")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * An open password with "No Permissions Password" left ticked: the dialog hands it on as the
	 * only password, so the saved file opens with it alone and not without it.
	 */
	@Test
	void openPasswordAloneIsTheDocumentsOnlyPassword() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		File plain = dir.resolve("plain.pdf").toFile();
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		doc.saveToFile(plain.getPath());
		PdfDocumentReader reader = new PdfDocumentReader(plain.getPath(), null);
		PasswordSecurityDialog dialog = new PasswordSecurityDialog(null, null, null, false, false);
		PasswordSettingsDialog.PasswordPanel panel = dialog.getSecurityPanel();
		panel.getOpenPasswordCheckBox().doClick();
		for (Component c : all(dialog.getContentPane(), new ArrayList<>())) {
			if (c instanceof JPasswordField && c.isEnabled()) {
				((JPasswordField) c).setText("user1"); //$NON-NLS-1$
			}
		}
		Hashtable values = panel.getSecurityValues();
		dialog.dispose();
		assertEquals("user1", values.get("OwnerPwd"), "SecurityController.applySecurity refuses an empty one"); //$NON-NLS-1$ //$NON-NLS-2$
		reader.setPasswordSecurity((String) values.get("OwnerPwd"), (String) values.get("UserPwd"), //$NON-NLS-1$ //$NON-NLS-2$
				(PasswordPermissions) values.get("Permissions"), dialog.getCurrentPermissionsPassword(), 1); //$NON-NLS-1$
		File secured = dir.resolve("secured.pdf").toFile();
		reader.saveToFile(secured.getPath());
		assertThrows(PDFException.class, () -> new PdfDocumentReader(secured.getPath(), null));
		assertTrue(new PdfDocumentReader(secured.getPath(), () -> new String[] { "user1" }).hasOpenPassword()); //$NON-NLS-1$
	}

	/**
	 * The security tab's MAC check: a PDF MAC token, as MacToken writes it over a file but the
	 * window left for the token, verifies against those bytes only, and only with the file key it
	 * was made with.
	 */
	@Test
	void pdfMacChecksOutOnlyForTheBytesAndKeyItWasMadeWith() throws Exception {
		byte[] fileKey = new byte[32];
		for (int i = 0; i < fileKey.length; i++) {
			fileKey[i] = (byte) (i * 7);
		}
		PdfDictionary encrypt = new PdfDictionary();
		encrypt.put("KDFSalt", new PdfString(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, 1)); //$NON-NLS-1$
		EncryptionKey key = handler(encrypt, fileKey);

		File file = dir.resolve("mac.bin").toFile(); //$NON-NLS-1$
		byte[] content = new byte[1000];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (i * 31);
		}
		Files.write(file.toPath(), content);
		MacToken token = new MacToken(key);
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) { //$NON-NLS-1$
			token.updateMacRange(new ContentWriter(raf), 100, 300);
		}
		byte[] encoded = token.getEncoded();

		// the bytes before and after the window, as a ByteRange of 0 100 300 700 gives them
		byte[] covered = new byte[800];
		System.arraycopy(content, 0, covered, 0, 100);
		System.arraycopy(content, 300, covered, 100, 700);
		assertTrue(new MacVerifier(key, encoded, covered).verify());

		covered[5] ^= 1;
		assertFalse(new MacVerifier(key, encoded, covered).verify());
		covered[5] ^= 1;

		byte[] otherKey = fileKey.clone();
		otherKey[0] ^= 1;
		assertThrows(PDFException.class, () -> new MacVerifier(handler(encrypt, otherKey), encoded, covered).verify());
	}

	private static EncryptionKey handler(PdfDictionary encrypt, byte[] fileKey) {
		return new EncryptionKey() {
			@Override
			public PdfDictionary getEncryptDictionary() {
				return encrypt;
			}

			@Override
			public byte[] getKeyBytes() {
				return fileKey;
			}
		};
	}
}
