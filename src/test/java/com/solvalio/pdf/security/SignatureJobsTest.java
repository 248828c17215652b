/*
 * Drives password encryption, PKCS#12 signing, signature verification, RFC 3161 document time
 * stamps and the saving of signature settings through the document classes, round-tripping each
 * case through files. Helpers build inputs in order: savedForm writes a one-page form with a field
 * named Other, and signedForm makes a self-signed certificate and PKCS#12 store and then signs
 * that saved form. verified and paneValidity reopen a file and verify its signature over the
 * file's bytes. The field cert is set by signedForm and read later in the same test. Settings
 * tests start a child JVM per run, so each run reads the settings saved by the one before.
 */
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.Permissions;
import com.solvalio.pdf.SignatureCredentials;
import com.solvalio.pdf.SignatureSettings;
import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.TimestampServer;
import com.solvalio.pdf.StringArrayHolder;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.pub.PDFStudio;
import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.SignatureStamp;
import com.solvalio.pdfStudio.util.StampLabel;

/**
 * Password security and signing through the document classes the windows use.
 */
public class SignatureJobsTest {

	/**
	 * JUnit gives each test a fresh folder, so file names such as signed.pdf or tampered.pdf are
	 * reused across tests without clashing.
	 */
	@TempDir
	Path dir;

	@Test
	public void permissionBitsSurviveEncryptionAndAWrongPasswordIsRefused() throws Exception {
		PdfDocument doc = new PdfDocument();
		doc.addBlankPage(612, 792);
		// print (bit 3), fill forms (bit 9) and accessibility (bit 10) only
		int p = 0xFFFFF0C0 | 4 | 256 | 512;
		// p works out to 0xFFFFF3C4. The mask keeps the bits the PDF standard reserves as set (7,
		// 8 and 13 to 32), and the additions set bits 3, 9 and 10. That leaves modify (4), copy
		// (5), annotations (6), assemble (11) and high-quality print (12) cleared; four of these
		// are asserted below.
		doc.setSecurity("user1", "owner1", new Permissions(p, false), null, com.solvalio.pdf.permissions.PasswordPermissions.ENCRYPTION_AES_128);
		File file = dir.resolve("locked.pdf").toFile();
		doc.saveToFile(file.getPath());

		// A wrong password must fail the open outright. The user password gets the stored
		// restrictions, while the owner password gets full access.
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
		// With Other already present, the reopened file has a form, so the signature field added
		// later must join its existing Fields.
		doc.addSignatureField(0, "Other", new Rectangle2D.Double(50, 50, 100, 30));
		File file = dir.resolve("form.pdf").toFile();
		doc.saveToFile(file.getPath());
		return file;
	}

	/**
	 * Null until signedForm runs, since JUnit makes a new test instance for each test method;
	 * compared with the certificate the verifier reports, or added to the signature settings.
	 */
	private X509Certificate cert;

	/**
	 * A form signed with a PKCS#12 digital ID made for the test.
	 */
	private File signedForm() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Form Signer");
		long now = System.currentTimeMillis();
		// Self-signed: issuer and subject are the same name, the serial is the current time in
		// milliseconds, and validity runs from one minute before now to 86400000 ms (one day)
		// after.
		cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.valueOf(now), new Date(now - 60000), new Date(now + 86400000L), name, keys.getPublic())
						.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		KeyStore store = KeyStore.getInstance("PKCS12");
		// Loading with a null stream makes an empty key store; a KeyStore must be loaded before
		// entries can be set.
		store.load(null, null);
		// The alias "me" and the password "pw" are the values SignatureCredentials names at
		// signing; the key and the store share the password.
		store.setKeyEntry("me", keys.getPrivate(), "pw".toCharArray(), new Certificate[] { cert });
		File id = dir.resolve("id.p12").toFile();
		try (FileOutputStream out = new FileOutputStream(id)) {
			store.store(out, "pw".toCharArray());
		}

		PdfDocument doc = new PdfDocument(savedForm().getPath(), null);
		// The 200 by 50 rectangle is the size the appearance test later checks on the widget's
		// BBox.
		SignatureField field = doc.addSignatureField(0, "Sig1", new Rectangle2D.Double(300, 100, 200, 50));
		doc.setSigner(field, new SignatureCredentials(id.getPath(), "pw", "me", "pw"));
		File signed = dir.resolve("signed.pdf").toFile();
		doc.saveToFile(signed.getPath());
		return signed;
	}

	/**
	 * The signature of a file reopened, checked over the file's bytes.
	 */
	private SignatureField verified(File signed) throws Exception {
		PdfDocument reopened = new PdfDocument(signed.getPath(), null);
		AcroForm form = (AcroForm) reopened.getForm();
		SignatureField sig = (SignatureField) form.getFieldByName("Sig1");
		try (InputStream in = new FileInputStream(signed)) {
			// The file's raw bytes are fed because the signed ranges are byte offsets into the
			// file; the result read afterwards from the verifier comes from these bytes.
			form.feedSignatureData(sig, in);
		}
		return sig;
	}

	@Test
	public void aSignatureMadeWithAPkcs12IdValidatesAsIntact() throws Exception {
		File signed = signedForm();
		PdfDocument reopened = new PdfDocument(signed.getPath(), null);
		AcroForm form = (AcroForm) reopened.getForm();
		SignatureField sig = (SignatureField) form.getFieldByName("Sig1");
		// Two fields, Other and Sig1, so signing added Sig1 to the existing form instead of
		// replacing it.
		assertEquals(2, form.getFields().size());
		assertTrue(sig.isSigned());
		try (InputStream in = new FileInputStream(signed)) {
			form.feedSignatureData(sig, in);
		}
		// No error, a matching digest and an accepted chain for the self-signed certificate; the
		// first certificate reported must be the signer's own.
		assertNull(sig.getVerifier().getResult().getError());
		assertTrue(sig.getVerifier().getResult().isValid());
		assertTrue(sig.getVerifier().getResult().isSignatureMatches());
		assertTrue(sig.getVerifier().getResult().isChainValid());
		assertEquals(cert, sig.getVerifier().getCertificates()[0]);
	}

	@Test
	public void aDocumentWithoutAFormSignedAndReopenedHasItsSignature() throws Exception {
		signedForm(); // makes the digital ID id.p12
		// A page with no form at all, so signing has to create the form itself.
		PdfDocument blank = new PdfDocument();
		blank.addBlankPage(612, 792);
		File plain = dir.resolve("plain.pdf").toFile();
		blank.saveToFile(plain.getPath());

		// the form is made by the signing, in the catalog the update must carry
		PdfDocument doc = new PdfDocument(plain.getPath(), null);
		SignatureField field = doc.addSignatureField(0, "Sig1", new Rectangle2D.Double(300, 100, 200, 50));
		doc.setSigner(field, new SignatureCredentials(dir.resolve("id.p12").toString(), "pw", "me", "pw"));
		File signed = dir.resolve("plain-signed.pdf").toFile();
		doc.saveToFile(signed.getPath());

		AcroForm form = (AcroForm) new PdfDocument(signed.getPath(), null).getForm();
		// Testing for null first turns a missing form into a failed assertion rather than a
		// NullPointerException.
		assertTrue(form != null && form.getFields().size() == 1);
		assertTrue(verified(signed).getVerifier().getResult().isSignatureMatches());
	}

	@Test
	public void aVisibleSignatureIsWrittenWithItsAppearanceOnThePage() throws Exception {
		PdfDocument reopened = new PdfDocument(signedForm().getPath(), null);
		com.solvalio.pdf.annotation.WidgetAnnotation widget = null;
		// Keeps the widget whose field's full name is Sig1, skipping the widget of Other on the
		// same page.
		for (Object a : reopened.getPage(0).getAnnotations()) {
			if (a instanceof com.solvalio.pdf.annotation.WidgetAnnotation
					&& "Sig1".equals(((com.solvalio.pdf.annotation.WidgetAnnotation) a).getField().getFullName())) {
				widget = (com.solvalio.pdf.annotation.WidgetAnnotation) a;
			}
		}
		// the widget is one of the page's annotations, with a normal appearance the size of its box
		assertTrue(widget != null);
		com.solvalio.pdf.objects.PdfArray bbox = (com.solvalio.pdf.objects.PdfArray) widget.getNormalAppearance().get("BBox");
		// Entries 2 and 3 of [llx lly urx ury] are the upper-right corner, which must match the
		// 200 by 50 field, within 0.01.
		assertEquals(200, bbox.get(2).doubleValue(), 0.01);
		assertEquals(50, bbox.get(3).doubleValue(), 0.01);
		// The appearance is read decoded, and the signer's common name from the certificate must
		// appear as a string operand.
		String content = new String(widget.getNormalAppearance().getDecodedBytes(), StandardCharsets.ISO_8859_1);
		assertTrue(content.contains("(Digitally signed by Form Signer)"), content);
	}

	@Test
	public void aByteAlteredInTheSignedRangeIsReportedAsNotMatching() throws Exception {
		File signed = signedForm();
		byte[] bytes = Files.readAllBytes(signed.toPath());
		// a digit of the signing time in the signature dictionary, inside the first signed range
		int at = new String(bytes, StandardCharsets.ISO_8859_1).lastIndexOf("(D:") + 3;
		// A '1' becomes '2' and anything else becomes '1', so the byte always changes. The file
		// length and offsets stay the same, keeping the ByteRange usable while the digest no
		// longer matches.
		bytes[at] = (byte) (bytes[at] == '1' ? '2' : '1');
		File tampered = dir.resolve("tampered.pdf").toFile();
		Files.write(tampered.toPath(), bytes);

		// The untouched file is verified too, so the failure below is due to the altered byte and
		// not to verification in general.
		assertTrue(verified(signed).getVerifier().getResult().isSignatureMatches());
		SignatureField sig = verified(tampered);
		assertTrue(sig.isSigned());
		assertFalse(sig.getVerifier().getResult().isSignatureMatches());
	}

	@Test
	public void anRsaSha1SignatureMadeWithSha256MatchesItsBytes() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Form Signer");
		long now = System.currentTimeMillis();
		X509Certificate signer = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.valueOf(now), new Date(now - 60000), new Date(now + 86400000L), name, keys.getPublic())
						.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		byte[] data = "%PDF-1.4 signed bytes".getBytes(StandardCharsets.ISO_8859_1);
		java.security.Signature rsa = java.security.Signature.getInstance("SHA256withRSA");
		rsa.initSign(keys.getPrivate());
		rsa.update(data);
		// The raw signature bytes are wrapped in a DER OCTET STRING and passed to the verifier as
		// the signature contents.
		byte[] contents = new org.bouncycastle.asn1.DEROctetString(rsa.sign()).getEncoded();

		java.util.Vector<com.solvalio.pdf.signature.ByteRange> ranges = new java.util.Vector<>();
		// One range covers all of data: offset 0, length data.length.
		ranges.add(new com.solvalio.pdf.signature.ByteRange(0, data.length));
		Pkcs1Verifier verifier = new Pkcs1Verifier(new com.solvalio.pdf.objects.PdfString(signer.getEncoded()), null, contents, ranges);
		// The calls run in the order verify, then update with the covered bytes, then finish,
		// which returns the result.
		verifier.verify();
		verifier.update(data, 0, data.length);
		assertTrue(verifier.finish().isSignatureMatches());
	}

	/**
	 * The validity the signatures pane shows for Sig1 of a file the window opens.
	 */
	private SignatureValidity paneValidity(File file) throws Exception {
		// Sig1 is the field name signedForm uses.
		return paneValidity(file, "Sig1");
	}

	private SignatureValidity paneValidity(File file, String field) throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader(file.getPath(), null);
		// verifySignatures is called before the SignatureValidity is made from the field, so the
		// field holds a verification result when its validity is read.
		doc.verifySignatures();
		return new SignatureValidity((SignatureField) doc.getAcroForm().getFieldByName(field));
	}

	@Test
	public void theSignaturesPaneShowsTheSignedFileValidAndACopyWithOneByteAlteredChanged() throws Exception {
		File signed = signedForm();
		// The self-signed certificate is added to the signature settings first, after which the
		// intact file is expected to show a trusted chain.
		SignatureSettings.addX509Certificate(cert);
		byte[] bytes = Files.readAllBytes(signed.toPath());
		// the name of the other field, in the revision the signature covers
		int at = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("(Other)") + 5;
		// In "(Other)", +5 reaches the 'r', so the name becomes Othes. One byte changes and the
		// length stays, so the ranges still line up but their digest fails.
		bytes[at] = 's';
		File altered = dir.resolve("altered.pdf").toFile();
		Files.write(altered.toPath(), bytes);

		SignatureValidity intact = paneValidity(signed);
		assertTrue(intact.isSignatureValid(), intact.getValidityText());
		assertTrue(intact.isTrustedChain());
		SignatureValidity changed = paneValidity(altered);
		// The altered copy reports an invalid signature and a modified document, while its
		// certificate dates are still within their one-day window.
		assertTrue(changed.isSignatureNotValid());
		assertFalse(changed.getDocumentUnmodified());
		assertTrue(changed.getCertificatesNotExpired());
	}

	@Test
	public void aDocumentTimeStampFromALoopbackServerCoversTheSavedBytes() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Loopback TSA");
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 60000),
				new Date(now + 86400000L), name, keys.getPublic());
		// BouncyCastle's TimeStampTokenGenerator requires a TSA certificate with a critical
		// extended key usage of time stamping only.
		builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		X509Certificate tsaCert = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		// Tokens are signed with SHA256withRSA, the digest calculator is SHA-256 and each token
		// carries the fixed policy OID.
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keys.getPrivate(), tsaCert),
				new JcaDigestCalculatorProviderBuilder().build().get(new DefaultDigestAlgorithmIdentifierFinder().find("SHA-256")),
				new ASN1ObjectIdentifier("1.2.3.4"));
		// Embeds the TSA certificate in the certificate set of each token.
		tokens.addCertificates(new JcaCertStore(List.of(tsaCert)));
		TimeStampResponseGenerator responses = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
		// Port 0 lets the system pick a free port, read back later through getAddress().getPort();
		// binding to loopback keeps the server local.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/tsa", ex -> {
			try {
				// Each response carries serial number 1 and the current time. Any failure becomes
				// HTTP 500, and the length -1 means no body is sent.
				byte[] body = responses.generate(new TimeStampRequest(ex.getRequestBody()), BigInteger.ONE, new Date()).getEncoded();
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			} catch (Exception e) {
				ex.sendResponseHeaders(500, -1);
			}
			// Closing the exchange ends the response in both branches.
			ex.close();
		});
		server.start();
		// The finally block stops the server even when an assertion fails.
		try {
			PdfDocument doc = new PdfDocument(savedForm().getPath(), null);
			// A zero-size rectangle and a signer holding only a time stamp server, with no digital
			// ID, so the saved signature is a time stamp alone.
			SignatureField field = doc.addSignatureField(0, "Stamp", new Rectangle2D.Double(0, 0, 0, 0));
			doc.setSigner(field, new SigningInformation(new TimestampServer("http://127.0.0.1:" + server.getAddress().getPort() + "/tsa", null, null, "Loopback")));
			File stamped = dir.resolve("stamped.pdf").toFile();
			doc.saveToFile(stamped.getPath());

			byte[] bytes = Files.readAllBytes(stamped.toPath());
			String text = new String(bytes, StandardCharsets.ISO_8859_1);
			assertTrue(text.contains("/SubFilter /ETSI.RFC3161"));
			// Captures a, b and c from [0 a b c]. a is where the contents gap starts, b where the
			// second signed range starts, and c is its length.
			Matcher range = Pattern.compile("/ByteRange *\\[0 (\\d+) (\\d+) (\\d+)").matcher(text);
			assertTrue(range.find());
			int gapStart = Integer.parseInt(range.group(1)), gapEnd = Integer.parseInt(range.group(2));
			// The second range must end at the file's last byte: b + c equals the file length.
			assertEquals(bytes.length, gapEnd + Integer.parseInt(range.group(3)));
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(bytes, 0, gapStart);
			// Digests the bytes before and after the gap, the bytes the time stamp must cover.
			digest.update(bytes, gapEnd, bytes.length - gapEnd);
			// The gap holds the contents as hex between < and >, so one character is dropped at
			// each end. For example, with a gap of 1000 to 9000 the hex runs from 1001 to 8998.
			TimeStampToken token = new TimeStampToken(new CMSSignedData(Hex.decode(text.substring(gapStart + 1, gapEnd - 1))));
			// The token's message imprint must equal this digest, so the stamp covers the saved
			// bytes outside the gap.
			assertTrue(MessageDigest.isEqual(digest.digest(), token.getTimeStampInfo().getMessageImprintDigest()));

			// the signatures pane finds the time stamp valid, and the document changed after a digit of its time is
			SignatureValidity intact = paneValidity(stamped, "Stamp");
			assertTrue(intact.getObjectValid(), intact.getValidityText());
			assertTrue(intact.getDocumentUnmodified(), intact.getValidityText());
			int at = text.lastIndexOf("(D:") + 3;
			// The same one-digit swap as in the signing test keeps the length, so only the digest
			// breaks.
			bytes[at] = (byte) (bytes[at] == '1' ? '2' : '1');
			File tampered = dir.resolve("tampered.pdf").toFile();
			Files.write(tampered.toPath(), bytes);
			SignatureValidity changed = paneValidity(tampered, "Stamp");
			assertFalse(changed.getDocumentUnmodified());
			assertTrue(changed.isSignatureNotValid());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * One start of the editor's settings in a JVM of its own (the settings folder is fixed when
	 * the settings class loads), initialized twice as the editor's start does (startup, then the
	 * licence check's reload): "add" puts a signature into the signature manager's store and saves
	 * it as the manager does after a change; both print the signatures listed.
	 */
	public static class SignatureStart {
		public static void main(String[] args) throws Throwable {
			StudioApp app = new StudioApp(PDFStudio.VERSION);
			AppSettings settings = app.settings();
			settings.initializeApp(app);
			// The second call repeats the editor's startup reload. A reload that dropped or
			// duplicated signatures would not print sigs=Mine; exactly.
			settings.initializeApp(app);
			// Each child of the root is a node whose user object is a SignatureStamp; the loop
			// below casts each one accordingly.
			TreeItemNode root = (TreeItemNode) settings.getTreeModel().getRoot();
			if ("add".equals(args[0])) {
				SignatureStamp signature = new SignatureStamp("Mine");
				signature.setUnderlyingStamp(new StampLabel("Mine"));
				root.add(new TreeItemNode(signature));
				// Saves after the tree change, so the next start with the same user.home reads the
				// signature back.
				settings.saveSignAndInitials();
			}
			// The sigs= prefix lets start pick this line out of other output. Each name ends with
			// ';', so one signature prints sigs=Mine;.
			StringBuilder names = new StringBuilder("sigs=");
			for (int i = 0; i < root.getChildCount(); i++) {
				names.append(((SignatureStamp) ((TreeItemNode) root.getChildAt(i)).getUserObject()).getName()).append(';');
			}
			System.out.println(names);
			// System.exit ends the JVM even if the settings left other threads running, so the
			// parent's waitFor returns; code 0 means success.
			System.exit(0);
		}
	}

	private static String startSettings(Path home, String mode) throws Exception {
		return start(SignatureStart.class, home, mode);
	}

	/** Runs the start class in a JVM of its own and gives its "sigs=" line. */
	private static String start(Class<?> main, Path home, String mode) throws Exception {
		// The child uses the same java binary and class path as the test, with user.home set to
		// the given folder. Stderr is merged into stdout.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + home, "-cp",
				System.getProperty("java.class.path"), main.getName(), mode).redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot stall the child; the output
		// becomes the message if the exit code is not 0.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		// \R splits on any line break. Without a sigs= line the whole output is returned, so the
		// caller's assertEquals fails and shows what the child printed.
		for (String line : out.split("\\R")) {
			if (line.startsWith("sigs=")) {
				return line;
			}
		}
		return out;
	}

	@Test
	public void signatureSavedInTheManagerIsListedAfterRestart() throws Exception {
		// the settings read the screen they start on
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		// Both starts share dir: the first adds and lists, the second only reads, so Mine must
		// come back from the saved store, listed once.
		assertEquals("sigs=Mine;", startSettings(dir, "add"));
		assertEquals("sigs=Mine;", startSettings(dir, "get"));
	}

	/**
	 * One start of the editor's settings in a JVM of its own: "add" lists a PKCS#12 file as the
	 * Digital IDs page's OK does and saves as the editor does on closing; "get" prints the list the
	 * next start reads.
	 */
	public static class DigitalIdStart {
		public static void main(String[] args) throws Throwable {
			StudioApp app = new StudioApp(PDFStudio.VERSION);
			AppSettings settings = app.settings();
			settings.initializeApp(app);
			if ("add".equals(args[0])) {
				// Each digital ID is a path followed by a display name.
				settings.getDigitalIds().add(new String[] { "/ids/me.p12", "Mine" });
				settings.saveApp();
			}
			StringBuilder ids = new StringBuilder("sigs=");
			for (String[] id : settings.getDigitalIds()) {
				// Printed as name@path;, so the added ID prints sigs=Mine@/ids/me.p12;.
				ids.append(id[1]).append('@').append(id[0]).append(';');
			}
			System.out.println(ids);
			System.exit(0);
		}
	}

	private static String startDigitalIds(Path home, String mode) throws Exception {
		return start(DigitalIdStart.class, home, mode);
	}

	@Test
	public void digitalIdAddedIsListedAfterRestart(@TempDir Path home) throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		// A fresh home starts with no IDs and prints only sigs=. The third start shows the list
		// saved by the second outlives its process.
		assertEquals("sigs=", startDigitalIds(home, "get"));
		assertEquals("sigs=Mine@/ids/me.p12;", startDigitalIds(home, "add"));
		assertEquals("sigs=Mine@/ids/me.p12;", startDigitalIds(home, "get"));
	}
}
