package com.solvalio.pdf.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.Permissions;
import com.solvalio.pdf.SignatureCredentials;
import com.solvalio.pdf.StringArrayHolder;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.SignatureField;

/**
 * Password security and signing through the document classes the windows use.
 */
public class SignatureJobsTest {

	@TempDir
	Path dir;

	@Test
	public void permissionBitsSurviveEncryptionAndAWrongPasswordIsRefused() throws Exception {
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		// print (bit 3), fill forms (bit 9) and accessibility (bit 10) only
		int p = 0xFFFFF0C0 | 4 | 256 | 512;
		doc.setSecurity("user1", "owner1", new Permissions(p, false), null, com.solvalio.pdf.permissions.PasswordPermissions.ENCRYPTION_AES_128);
		File file = dir.resolve("locked.pdf").toFile();
		doc.saveToFile(file.getPath());

		assertThrows(PDFException.class, () -> new PdfDocument(file.getPath(), new StringArrayHolder("wrong")));
		PdfDocument user = new PdfDocument(file.getPath(), new StringArrayHolder("user1"));
		Permissions granted = user.getPermissions();
		assertFalse(granted.hasFullAccess());
		assertTrue(granted.getPasswordPermissions().isPrintAllowed());
		assertTrue(granted.getPasswordPermissions().isFillFormFieldsAllowed());
		assertTrue(granted.isAccessibilityAllowed());
		assertFalse(granted.canModifyDocument());
		assertFalse(granted.isCopyAllowed());
		assertFalse(granted.canModifyAnnotations());
		assertFalse(granted.canAssembleDocument());
		assertTrue(new PdfDocument(file.getPath(), new StringArrayHolder("owner1")).getPermissions().hasFullAccess());
	}

	/**
	 * A form saved once, so that signing appends an update to it: the new signature field must go
	 * into the form's Fields with that update.
	 */
	private File savedForm() throws Exception {
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		doc.addSignatureField(0, "Other", new Rectangle2D.Double(50, 50, 100, 30));
		File file = dir.resolve("form.pdf").toFile();
		doc.saveToFile(file.getPath());
		return file;
	}

	@Test
	public void aSignatureMadeWithAPkcs12IdValidatesAsIntact() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Form Signer");
		long now = System.currentTimeMillis();
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.valueOf(now), new Date(now - 60000), new Date(now + 86400000L), name, keys.getPublic())
						.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry("me", keys.getPrivate(), "pw".toCharArray(), new Certificate[] { cert });
		File id = dir.resolve("id.p12").toFile();
		try (FileOutputStream out = new FileOutputStream(id)) {
			store.store(out, "pw".toCharArray());
		}

		PdfDocument doc = new PdfDocument(savedForm().getPath(), null);
		SignatureField field = doc.addSignatureField(0, "Sig1", new Rectangle2D.Double(300, 100, 200, 50));
		doc.setSigner(field, new SignatureCredentials(id.getPath(), "pw", "me", "pw"));
		File signed = dir.resolve("signed.pdf").toFile();
		doc.saveToFile(signed.getPath());

		PdfDocument reopened = new PdfDocument(signed.getPath(), null);
		AcroForm form = (AcroForm) reopened.getForm();
		SignatureField sig = (SignatureField) form.getFieldByName("Sig1");
		assertEquals(2, form.getFields().size());
		assertTrue(sig.isSigned());
		try (InputStream in = new FileInputStream(signed)) {
			form.feedSignatureData(sig, in);
		}
		assertNull(sig.getVerifier().getResult().getError());
		assertTrue(sig.getVerifier().getResult().isChainValid());
		assertEquals(cert, sig.getVerifier().getCertificates()[0]);
	}
}
