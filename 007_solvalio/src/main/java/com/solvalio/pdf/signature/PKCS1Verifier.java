package com.solvalio.pdf.signature;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERApplicationSpecific;
import org.bouncycastle.asn1.DEROctetString;

/**
 * Verifies a PKCS#1 (RSA) signature over the signed byte ranges, using certificates taken directly from the signature
 * dictionary rather than from a SignerInfo.
 */
public class PKCS1Verifier implements SignatureVerifier {

	private Vector<Certificate> certificates = new Vector<Certificate>();

	private byte[] signatureBytes;

	private Signature sha1Signature;

	private Signature sha256Signature;

	private Vector<ByteRange> byteRanges;

	private int signedLength = 0;

	private Date signingDate;

	private SignatureValidity validity = new SignatureValidity();

	public PKCS1Verifier(PdfObject certObj, PdfObject sigDate, byte[] digest, Vector<ByteRange> ranges) throws PDFException {
		try {
			// Unwrap the signature value from its ASN.1 encoding.
			ASN1InputStream in = new ASN1InputStream(digest);
			ASN1Primitive oct = in.readObject();
			if (oct instanceof DEROctetString) {
				signatureBytes = ((DEROctetString)oct).getOctets();
			} else if (oct instanceof DERApplicationSpecific) {
				signatureBytes = ((DERApplicationSpecific)oct).getContents();
			}
			in.close();
			byteRanges = ranges;

			if (sigDate != null) {
				signingDate = PdfConverter.parsePdfDate(sigDate.asString());
			}

			// Calculate the signed length for later use.
			for (int i = 0; i < byteRanges.size(); i++) {
				signedLength = Math.max(signedLength, byteRanges.get(i).getEnd());
			}

			// Generate the certificates in the order they appear in the array
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			if (certObj instanceof PdfArray) {
				PdfArray certArray = (PdfArray) certObj;
				for (int i = 0; i < certArray.size(); i++) {
					PdfString certString = (PdfString) certArray.get(i);
					X509Certificate certificate = (X509Certificate) certificateFactory
							.generateCertificate(new ByteArrayInputStream(certString.getBytes()));
					certificates.add(certificate);
				}
			} else {
				PdfString certString = ((PdfString) certObj);
				Certificate certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(certString
						.getBytes()));
				certificates.add(certificate);
			}
		} catch (CertificateException e) {
			validity.setValidSignatureObject(false);
			validity.setException(e, "Invalid Certificates.");
		} catch (IOException e) {
			validity.setValidSignatureObject(false);
			validity.setException(e, "Invalid Signature Digest.");
		}
	}

	@Override
	public SignatureValidity getValidity() {
		return validity;
	}

	/**
	 * Update the signature digest with the specified bytes.
	 * 
	 * @param b
	 *            the buffer holding the document bytes
	 * @param off
	 *            the document offset of the first byte in the buffer
	 * @param len
	 *            the number of bytes in the buffer
	 * @return the {@link SignatureValidity} object
	 */
	@Override
	public SignatureValidity updateDigests(byte b[], int off, int len) {
		try {
			for (int i = 0; i < byteRanges.size(); i++) {
				ByteRange range = intersectRange(off, len, byteRanges.get(i));
				if (range != null) {
					sha1Signature.update(b, range.getStart() - off, range.getLength());
					sha256Signature.update(b, range.getStart() - off, range.getLength());
				}
			}

			if (off + len > signedLength) {
				validity.setContentAppended(true);
			}
		} catch (SignatureException e) {
			validity.setValidSignatureHash(false);
			validity.setException(e, "Error Calculating Signature Hash.");
		} catch (Throwable t) {
			validity.setValidSignatureHash(false);
			validity.setException(t, "Error Calculating Signature Hash.");
		}

		return validity;
	}

	private ByteRange intersectRange(int off, int len, ByteRange brange) {
		int endOff = off + len;

		if (brange.getStart() <= endOff && brange.getEnd() >= off) {
			int startIntersect = Math.max(off, brange.getStart());
			int endIntersect = Math.min(endOff, brange.getEnd());
			return new ByteRange(startIntersect, endIntersect - startIntersect);
		} else {
			return null;
		}
	}

	/**
	 * Verify the signature against the {@link SignatureValidity} object.
	 * 
	 * @return the {@link SignatureValidity} object that indicates the results of the validity of this signature.
	 */
	@Override
	public SignatureValidity verify() {
		try {
			validity.setTested(true);

			// An error was already recorded while reading the signature, so stop here.
			if (validity.getException() != null)
				return validity;

			// Retrieve the public key.
			PublicKey pubKey = certificates.get(0).getPublicKey();
			sha1Signature = Signature.getInstance("SHA1withRSA");
			sha256Signature = Signature.getInstance("SHA256withRSA");
			sha1Signature.initVerify(pubKey);
			sha256Signature.initVerify(pubKey);

			// Need to verify the certificate chain
			try {
				CertificateChainValidator.validate(certificates, signingDate, null, null, validity);
			} catch (Throwable t) {
				Logger.error(t);
				validity.setValidCertificateChain(false);
				validity.setException(t, "Error Validating Certificate Chain.");
			}

			// Verify the key was meant for signing (digital signature or non-repudiation)
			if (certificates.get(0) instanceof X509Certificate) {
				boolean[] keyUsageBits = ((X509Certificate) certificates.get(0)).getKeyUsage();
				if (keyUsageBits != null && !keyUsageBits[0] && !keyUsageBits[1])
					validity.setValidKeyUsage(false);
			}
		} catch (NoSuchAlgorithmException e) {
			validity.setValidSignatureObject(false);
			validity.setException(e, "Unable to verify signature algorithm.");
		} catch (InvalidKeyException e) {
			validity.setValidSignatureObject(false);
			validity.setException(e, "Invalid Certificate Key.");
		} catch (Throwable t) {
			Logger.error(t);
			validity.setValidSignatureObject(false);
			validity.setException(t, "Error reading PKCS#1 Signature.");
		}

		return validity;
	}

	@Override
	public SignatureValidity verifySignature() {
		try {
			boolean result = sha1Signature.verify(signatureBytes);
			if (!result)
				result = sha256Signature.verify(signatureBytes);
			validity.setValidSignatureHash(result);
			return validity;
		} catch (SignatureException e1) {
			// Not a SHA-1 signature, try SHA-256.
			try {
				boolean result = sha256Signature.verify(signatureBytes);
				validity.setValidSignatureHash(result);
			} catch (SignatureException e2) {
				validity.setValidSignatureObject(false);
				validity.setException(e2, "Unrecognized Signature.");
			}
			return validity;
		} catch (Throwable t) {
			Logger.error(t);
			validity.setValidSignatureHash(false);
			validity.setException(t, "Error Calculating Signature Hash.");
			return validity;
		} finally {
			sha1Signature = null;
			sha256Signature = null;
		}
	}

	/**
	 * Return the certificates used in this signature object.
	 * 
	 * @return The certificates used in this signature object.
	 */
	@Override
	public Certificate[] getCertificates() {
		if (certificates != null) {
			return certificates.toArray(new Certificate[certificates.size()]);
		}
		return null;
	}
}
