/*
 * Signs a fixed byte array with CmsSigner, using a freshly generated RSA key and a self-signed
 * certificate, and checks the result with Bouncy Castle as a detached CMS signature that fits in
 * the length computed beforehand. The key pair and certificate are made once and shared by all
 * tests, and credentials wraps them in a PKCS#12 key store, with or without a timestamp server.
 * verify is the common check that each signing test passes its result through. One test runs a
 * local HTTP time-stamp authority to check that timestamping sends Basic authentication and embeds
 * a token over the signature value.
 */
package com.solvalio.signing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureCredentials;
import com.solvalio.pdf.TimestampServer;
import com.sun.net.httpserver.HttpServer;

class CmsSignerTest {

	/**
	 * Any bytes serve as the signed content; later the first byte is flipped to show that the
	 * signature no longer matches.
	 */
	private static final byte[] DATA = "%PDF-1.7 bytes before and after the /Contents gap".getBytes(StandardCharsets.US_ASCII);

	private static KeyPair keys;
	private static X509Certificate cert;

	/**
	 * Runs once before any test; credentials and verify both read the static fields it fills.
	 */
	@BeforeAll
	static void makeSigner() throws Exception {
		keys = newKeys();
		cert = selfSigned(keys, "CN=Test Signer", false);
	}

	private static KeyPair newKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	private static X509Certificate selfSigned(KeyPair kp, String dn, boolean timeStamping) throws Exception {
		X500Name name = new X500Name(dn);
		long now = System.currentTimeMillis();
		// The current time in milliseconds is the serial number; validity runs from one minute
		// (60000 ms) before now to one day (86400000 ms) after, so a certificate checked right
		// after it is built is already valid.
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
				new Date(now - 60000), new Date(now + 86400000L), name, kp.getPublic());
		// Only the time-stamp authority's certificate gets the critical time-stamping extended key
		// usage, which token validation requires.
		if (timeStamping)
			builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		return new JcaX509CertificateConverter()
				.getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
	}

	/** Credentials from a key store entry, as a smart card or PKCS#12 file gives them. */
	private static SignatureCredentials credentials(TimestampServer tsa) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// Loading with null input creates an empty key store held in memory.
		keyStore.load(null, null);
		keyStore.setKeyEntry("signer", keys.getPrivate(), "pw".toCharArray(), new Certificate[] { cert });
		// The anonymous subclass's initializer sets the inherited timestampServer field; with
		// null, the first test expects no unsigned attributes, so no stamp is added.
		return new SignatureCredentials(keyStore, "signer", "pw") {
			{
				timestampServer = tsa;
			}
		};
	}

	/** Checks the detached signature over data against the signer's certificate and returns its signer. */
	private static SignerInformation verify(byte[] signature, byte[] data) throws Exception {
		// Parsed on its own, a detached signature carries no content, so getSignedContent is null.
		assertNull(new CMSSignedData(signature).getSignedContent(), "detached");
		CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(data), signature);
		assertEquals(1, signed.getSignerInfos().size());
		SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();

		// The certificate matching the signer's identifier must be carried inside the signature
		// and must equal the signing certificate.
		X509CertificateHolder carried = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
		assertEquals(cert, new JcaX509CertificateConverter().getCertificate(carried));
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));

		// The digest recomputed with the signer's own algorithm must match both the stored content
		// digest and the signed messageDigest attribute.
		byte[] digest = MessageDigest.getInstance(signer.getDigestAlgOID()).digest(data);
		assertArrayEquals(digest, signer.getContentDigest());
		Attribute messageDigest = signer.getSignedAttributes().get(CMSAttributes.messageDigest);
		assertArrayEquals(digest, ASN1OctetString.getInstance(messageDigest.getAttrValues().getObjectAt(0)).getOctets());
		return signer;
	}

	@Test
	void signsDetachedWithinTheSizedSpace() throws Exception {
		SignatureCredentials cred = credentials(null);

		// The length reserved before signing; the actual signature must not exceed it.
		int reserved = CmsSigner.computeSignatureLength(cred);
		byte[] signature = CmsSigner.sign(cred, new CMSProcessableByteArray(DATA));

		assertTrue(signature.length <= reserved, signature.length + " > " + reserved);
		assertNull(verify(signature, DATA).getUnsignedAttributes());

		// Flipping the lowest bit of the first byte changes the digest, so verifying the unchanged
		// signature against this data must throw.
		byte[] changed = DATA.clone();
		changed[0] ^= 1;
		SignerInformation other = new CMSSignedData(new CMSProcessableByteArray(changed), signature).getSignerInfos()
				.getSigners().iterator().next();
		assertThrows(CMSException.class, () -> other.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
	}

	@Test
	void credentialsWithoutPrivateKeyFail() {
		// Credentials with a certificate and a chain but no private key; both signing and sizing
		// must reject them with PDFException.
		SignatureCredentials chainOnly = new SignatureCredentials() {
			{
				certificate = cert;
				certificateChain = new Certificate[] { cert };
			}
		};
		assertThrows(PDFException.class, () -> CmsSigner.sign(chainOnly, new CMSProcessableByteArray(DATA)));
		assertThrows(PDFException.class, () -> CmsSigner.computeSignatureLength(chainOnly));
	}

	@Test
	void stampsFromTheServerWithBasicAuthentication() throws Exception {
		KeyPair tsaKeys = newKeys();
		X509Certificate tsaCert = selfSigned(tsaKeys, "CN=Test TSA", true);
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", tsaKeys.getPrivate(), tsaCert),
				new JcaDigestCalculatorProviderBuilder().build().get(new DefaultDigestAlgorithmIdentifierFinder().find("SHA-1")),
				new ASN1ObjectIdentifier("1.2.3.4"));
		tokens.addCertificates(new JcaCertStore(List.of(tsaCert)));
		// ALLOWED lets the response generator accept requests made with any of the listed digest
		// algorithms.
		TimeStampResponseGenerator responses = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);

		// The Authorization header of each request is recorded, so the test can tell whether the
		// server was called, and how often.
		List<String> authorizations = new ArrayList<String>();
		// Port 0 on the loopback address lets the system pick a free port, which is read back from
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/tsa", exchange -> {
			authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
			try {
				TimeStampRequest request = new TimeStampRequest(exchange.getRequestBody());
				byte[] body = responses.generate(request, BigInteger.ONE, new Date()).getEncoded();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} catch (Exception e) {
				// A request that cannot be parsed or answered gets status 500 with no body.
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tsa";
			SignatureCredentials cred = credentials(new TimestampServer(url, "user", "secret", "Local TSA"));

			int reserved = CmsSigner.computeSignatureLength(cred);
			// The reserved length must be computed without fetching a token, so no request has
			// reached the server yet.
			assertTrue(authorizations.isEmpty(), "sizing does not contact the server");
			byte[] signature = CmsSigner.sign(cred, new CMSProcessableByteArray(DATA));

			// Signing made exactly one request, and it carried the Basic header expected for the
			// user and password given to TimestampServer.
			assertEquals(List.of("Basic dXNlcjpzZWNyZXQ="), authorizations);
			assertTrue(signature.length <= reserved, signature.length + " > " + reserved);

			SignerInformation signer = verify(signature, DATA);
			// The token is stored in the signature time-stamp unsigned attribute of the signer.
			Attribute stamp = signer.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
			TimeStampToken token = new TimeStampToken(ContentInfo.getInstance(stamp.getAttrValues().getObjectAt(0)));
			// Throws unless the token's signature and certificate identifier match the TSA
			// certificate.
			token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsaCert));
			// The message imprint must be the SHA-256 hash of the signature value, which shows
			// that the token stamps this signature and not the data.
			assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(signer.getSignature()),
					token.getTimeStampInfo().getMessageImprintDigest());
		} finally {
			// A zero delay stops the server at once, even when an assertion above has failed.
			server.stop(0);
		}
	}
}
