package com.solvalio.pdf.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.TimestampServer;
import com.solvalio.pdf.forms.SignatureField;
import com.sun.net.httpserver.HttpServer;

/**
 * A document time stamp (ETSI.RFC3161) written by the program is checked as the signatures pane
 * checks it: the token's imprint against the signed byte ranges, its signature against the
 * time stamp server's certificate.
 */
public class DocumentTimestampVerifyTest {

	@TempDir
	Path dir;

	/** What the pane finds for the Stamp field of a file. */
	private static SignatureValidity paneValidity(File file) throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader(file.getPath(), null);
		doc.verifySignatures();
		return new SignatureValidity((SignatureField) doc.getAcroForm().getFieldByName("Stamp"));
	}

	@Test
	public void aDocumentTimeStampVerifiesAndATamperedByteIsReportedModified() throws Exception {
		// a time stamp server on loopback, its certificate for time stamping only
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Loopback TSA");
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 60000),
				new Date(now + 86400000L), name, keys.getPublic());
		builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		X509Certificate tsaCert = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keys.getPrivate(), tsaCert),
				new JcaDigestCalculatorProviderBuilder().build().get(new DefaultDigestAlgorithmIdentifierFinder().find("SHA-256")),
				new ASN1ObjectIdentifier("1.2.3.4"));
		tokens.addCertificates(new JcaCertStore(List.of(tsaCert)));
		TimeStampResponseGenerator responses = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/tsa", ex -> {
			try {
				byte[] body = responses.generate(new TimeStampRequest(ex.getRequestBody()), BigInteger.ONE, new Date()).getEncoded();
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			} catch (Exception e) {
				ex.sendResponseHeaders(500, -1);
			}
			ex.close();
		});
		server.start();
		File stamped = dir.resolve("stamped.pdf").toFile();
		try {
			PdfDocument blank = new PdfDocument();
			blank.addBlankPage(612, 792);
			File plain = dir.resolve("plain.pdf").toFile();
			blank.saveToFile(plain.getPath());
			// the editor's Timestamp command: an invisible field signed by the server alone
			PdfDocument doc = new PdfDocument(plain.getPath(), null);
			SignatureField field = doc.addSignatureField(0, "Stamp", new Rectangle2D.Double(0, 0, 0, 0));
			doc.setSigner(field, new SigningInformation(new TimestampServer("http://127.0.0.1:" + server.getAddress().getPort() + "/tsa", null, null, "Loopback")));
			doc.saveToFile(stamped.getPath());
		} finally {
			server.stop(0);
		}

		SignatureValidity intact = paneValidity(stamped);
		assertTrue(intact.getObjectValid(), intact.getValidityText());
		assertTrue(intact.getDocumentUnmodified(), intact.getValidityText());
		PdfDocumentReader reopened = new PdfDocumentReader(stamped.getPath(), null);
		reopened.verifySignatures();
		SignatureVerifier verifier = ((SignatureField) reopened.getAcroForm().getFieldByName("Stamp")).getVerifier();
		assertNull(verifier.getResult().getError());
		assertEquals(tsaCert, verifier.getCertificates()[0]);

		// a digit of the time in the signature dictionary, inside the first signed range
		byte[] bytes = Files.readAllBytes(stamped.toPath());
		int at = new String(bytes, StandardCharsets.ISO_8859_1).lastIndexOf("(D:") + 3;
		bytes[at] = (byte) (bytes[at] == '1' ? '2' : '1');
		File tampered = dir.resolve("tampered.pdf").toFile();
		Files.write(tampered.toPath(), bytes);
		SignatureValidity changed = paneValidity(tampered);
		assertTrue(changed.getObjectValid(), changed.getValidityText());
		assertFalse(changed.getDocumentUnmodified());
		assertTrue(changed.isSignatureNotValid());
	}
}
