/*
 * Produces detached CMS signatures with BouncyCastle and talks to an RFC 3161 time stamp server
 * over HTTP. computeSignatureLength signs absent content without contacting the server and adds
 * the server's length estimate, giving a size to reserve before the real signature exists. sign
 * builds the same structure over the given content and, when the credentials name a server, stores
 * its token as an unsigned attribute of the first signer. timestamp asks the server for a token
 * over a SHA-256 digest alone. post carries both kinds of request.
 */
package com.solvalio.signing;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TimestampServer;
import com.solvalio.pdf.SignatureCredentials;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.io.Streams;

import java.util.Base64;

public class CmsSigner {

	/**
	 * Tried in this order; the first name the provider accepts wins, so SHA-256 is used wherever
	 * supported.
	 */
	private static String[] DIGEST_NAMES = new String[] { "SHA256", "SHA384", "SHA512", "SHA1", "RIPEMD160" };

	public static int computeSignatureLength(SignatureCredentials cred) throws PDFException {
		// A detached signature does not embed the content, so signing empty content gives the size
		// the real signature will have, apart from the time stamp token added separately.
		int sigLength = buildSignature(cred, new CMSAbsentContent(), false).length;
		if (cred.getTimestampServer() != null)
			sigLength += cred.getTimestampServer().getLengthEstimate();
		return sigLength;
	}

	public static byte[] sign(SignatureCredentials cred, CMSTypedData dataToSign) throws PDFException {
		return buildSignature(cred, dataToSign, true);
	}

	private static byte[] buildSignature(SignatureCredentials cred, CMSTypedData contentToSign, boolean addTimestamp) throws PDFException {
		try {
			ContentSigner contentSigner = createContentSigner(cred);
			// The certificate is cast to X509Certificate; any other certificate type fails here
			// and is wrapped by the catch below.
			SignerInfoGenerator signerInfoBuilder = new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().build()).build(contentSigner, (X509Certificate) cred.getCertificate());

			CMSSignedDataGenerator sigDataGenerator = new CMSSignedDataGenerator();
			sigDataGenerator.addSignerInfoGenerator(signerInfoBuilder);

			// The whole chain is embedded so a verifier can build the path to the signer's
			// certificate.
			sigDataGenerator.addCertificates(new JcaCertStore(Arrays.asList(cred.getCertificateChain())));

			// False makes the signature detached: the content is digested but not encapsulated.
			CMSSignedData signedData = sigDataGenerator.generate(contentToSign, false);
			if (addTimestamp && cred.getTimestampServer() != null)
				signedData = CmsSigner.addTimestamp(signedData, cred.getTimestampServer());

			return signedData.getEncoded();
		} catch (Throwable t) {
			t.printStackTrace();
			throw new PDFException(t.getMessage(), t);
		}

	}

	private static CMSSignedData addTimestamp(CMSSignedData signedData, TimestampServer tsaIdentity) throws PDFException {

		@SuppressWarnings("rawtypes")
		Iterator signerInfoIter = signedData.getSignerInfos().getSigners().iterator();

		if (!signerInfoIter.hasNext())
			throw new PDFException("Invalid Signature State: No Signers");

		// Only the first signer is time stamped; buildSignature adds exactly one signer generator.
		SignerInformation newSignerInfo = (SignerInformation) signerInfoIter.next();

		try {
			MessageDigest digest = MessageDigest.getInstance(newSignerInfo.getDigestAlgOID().toString());

			TimeStampRequestGenerator tgen = new TimeStampRequestGenerator();
			tgen.setCertReq(true);
			// The message imprint is the digest of the signer's signature value, made with the
			// signer's own digest algorithm, so the token binds to this signature; setCertReq asks
			// the server to include its certificate in the token.
			TimeStampRequest timeStampRequest = tgen.generate(new ASN1ObjectIdentifier(newSignerInfo.getDigestAlgOID()),
					digest.digest(newSignerInfo.getSignature()));

			byte[] reqBytes = timeStampRequest.getEncoded();

			InputStream tspRespInputStream = post(tsaIdentity, reqBytes);

			TimeStampResponse resp = new TimeStampResponse(tspRespInputStream);
			// Throws TSPException if the response does not match the request, for example a
			// different imprint.
			resp.validate(timeStampRequest);

			TimeStampToken tsToken = resp.getTimeStampToken();
			if (tsToken == null)
				throw new PDFException("Timestamp server returned no timestamp token.");

			System.out.println(tsToken.getTimeStampInfo().getGenTime());

			Collection signers = signedData.getSignerInfos().getSigners();
			SignerInformation oldSignerInfo = (SignerInformation) signers.iterator().next();

			ASN1InputStream asn1is = new ASN1InputStream(tsToken.getEncoded());
			ASN1Primitive tsprimitiveToken = asn1is.readObject();

			asn1is.close();

			DERSet tsTokenSet = new DERSet(tsprimitiveToken);
			// The well-known signature time stamp token attribute identifier.
			Attribute attribute = new Attribute(new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.14"), tsTokenSet);

			// timestamp token as the signer's unsigned attribute
			ASN1EncodableVector derVector = new ASN1EncodableVector();
			derVector.add(attribute);

			AttributeTable attributeTable = new AttributeTable(derVector);
			// Replaces the signer's unsigned attributes as a whole, so the table holds only the
			// time stamp attribute.
			newSignerInfo = SignerInformation.replaceUnsignedAttributes(oldSignerInfo, attributeTable);

			signers.clear();
			signers.add(newSignerInfo);

			SignerInformationStore newStore = new SignerInformationStore(signers);
			// Builds new signed data with the updated signer; the encoded result of buildSignature
			// comes from this object.
			signedData = CMSSignedData.replaceSigners(signedData, newStore);

			return signedData;
		} catch (IOException e) {
			throw new PDFException("Error connecting to Timestamp server: " + e.getMessage());
		} catch (TSPException e) {
			throw new PDFException("Error processing Timestamp request.", e);
		} catch (NoSuchAlgorithmException e) {
			throw new PDFException("Error getting SHA1 message digest.", e);
		} catch (Throwable t) {
			// A PDFException raised above passes through unchanged; anything else is wrapped, with
			// its message appended when present.
			if (t instanceof PDFException)
				throw (PDFException) t;
			throw new PDFException(
					"Error applying timestamp" + (t.getMessage() != null ? ": " + t.getMessage() : "."), t);
		}

	}

	/**
	 * A document time stamp, made from the server alone (credentials that hold no key): the
	 * server's time stamp token over the SHA-256 digest of the content.
	 */
	public static byte[] timestamp(TimestampServer tsaIdentity, byte[] content) throws PDFException {
		try {
			TimeStampRequestGenerator tgen = new TimeStampRequestGenerator();
			tgen.setCertReq(true);
			// The digest is always SHA-256 here, unlike addTimestamp, which follows the signer's
			// algorithm.
			TimeStampRequest timeStampRequest = tgen.generate(TSPAlgorithms.SHA256, MessageDigest.getInstance("SHA-256").digest(content));
			TimeStampResponse resp = new TimeStampResponse(post(tsaIdentity, timeStampRequest.getEncoded()));
			resp.validate(timeStampRequest);
			if (resp.getTimeStampToken() == null)
				throw new PDFException("Timestamp server returned no timestamp token.");
			// Only the encoded token is returned, not the full server response.
			return resp.getTimeStampToken().getEncoded();
		} catch (IOException e) {
			throw new PDFException("Error connecting to Timestamp server: " + e.getMessage());
		} catch (TSPException e) {
			throw new PDFException("Error processing Timestamp request.", e);
		} catch (NoSuchAlgorithmException e) {
			throw new PDFException("Error getting SHA-256 message digest.", e);
		}
	}

	/**
	 * Posts a time stamp request to the server and gives its answer.
	 */
	private static InputStream post(TimestampServer tsaIdentity, byte[] reqBytes) throws IOException, PDFException {
		HttpURLConnection con = (HttpURLConnection) new URL(tsaIdentity.getServerURL()).openConnection();
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-type", "application/timestamp-query");
		con.setRequestProperty("Content-length", String.valueOf(reqBytes.length));

		// Basic authentication is added only when both user and password are set.
		if (tsaIdentity.getUser() != null && tsaIdentity.getPWD() != null) {
			String authString = tsaIdentity.getUser() + ":" + tsaIdentity.getPWD();
			String encodedAuthString = "Basic "
					+ new String(Base64.getEncoder().encode(authString.getBytes()));
			con.setRequestProperty("Authorization", encodedAuthString);
		}

		try {
			OutputStream out = con.getOutputStream();
			try {
				out.write(reqBytes);
				out.flush();
			} finally {
				out.close();
			}

			// Any status other than 200 is an error carrying the server's code and message.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new PDFException(
						"Error getting timestamp from server: " + con.getResponseCode() + " - " + con.getResponseMessage());

			InputStream in = con.getInputStream();
			try {
				// The body is read fully into memory so the connection can be disconnected in the
				// finally block before the caller parses it.
				return new ByteArrayInputStream(Streams.readAll(in));
			} finally {
				in.close();
			}
		} finally {
			con.disconnect();
		}
	}

	/**
	 * Each digest name is joined with the key's algorithm, giving names such as SHA256withRSA for
	 * an RSA key. Any failure moves on to the next name, and a null key also ends in the exception
	 * below because each attempt catches the resulting error.
	 */
	private static ContentSigner createContentSigner(SignatureCredentials cred) throws PDFException {
		// try each digest until the provider accepts one
		PrivateKey key = cred.getPrivateKey();

		for (int i = 0; i < DIGEST_NAMES.length; i++) {
			try {
				JcaContentSignerBuilder signerBuilder = new JcaContentSignerBuilder(
						DIGEST_NAMES[i] + "with" + key.getAlgorithm());
				if (cred.getProvider() != null)
					signerBuilder.setProvider(cred.getProvider());
				return signerBuilder.build(key);

			} catch (Throwable t) {
				// ignore
				continue;
			}
		}

		throw new PDFException("JCE Provider does not support SHA hash algorithm.");
	}
}
