/*
 * Checks a raw RSA signature over PDF byte ranges against a certificate that the caller supplies.
 * The constructor unpacks the signature bytes, the signing time and the certificates, and records
 * any parse failure in the shared result instead of throwing. The calls must come in order:
 * verify() builds SHA-1 and SHA-256 engines from the first certificate's key and checks the chain,
 * update() feeds each block's covered slices to both engines, and finish() tries SHA-1 and then
 * SHA-256. Calling update or finish before verify meets null engines, and the catch-all handlers
 * then record that as a hash error.
 */
package com.solvalio.pdf.security;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.VerificationResult;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.signature.ByteRange;
import com.solvalio.pdf.objects.PdfString;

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
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.cert.jcajce.JcaCertStore;

/**
 * Responsible for taking a PKCS#1 signature and verifying it. Since PKCS#1
 * doesn't contain any relevant signer information, we expect to be provided
 * with the signer certificate.
 */
public class Pkcs1Verifier implements SignatureVerifier {
	/**
	 * The first element is treated as the signer, so its public key is the one used. When the
	 * object is an array, the order follows the PDF array.
	 */
	private Vector<Certificate> certificates = new Vector<Certificate>();
	private byte[] signatureValue;
	private Vector<ByteRange> byteRanges;
	/**
	 * This is the largest end among all byte ranges; for example, ranges ending at 100 and 300
	 * give 300.
	 */
	private int coverageEnd = 0;
	private Date signingTime;
	private VerificationResult result = new VerificationResult();
	private Signature sha1Signature;
	private Signature sha256Signature;

	public Pkcs1Verifier(PdfObject cert, PdfObject signingTimeObj, byte[] contents, Vector<ByteRange> byteRanges) throws PDFException {
		try {
			// The contents must decode as one DER OCTET STRING, and its octets are the raw
			// signature value that finish() checks.
			ASN1InputStream in = new ASN1InputStream(contents);
			DEROctetString derOct = (DEROctetString) in.readObject();

			signatureValue = derOct.getOctets();

			in.close();

			// Collect coverage information.
			this.byteRanges = byteRanges;

			if (signingTimeObj != null)
				signingTime = PdfConverter.parsePdfDate(signingTimeObj.asString());

			for (int i = 0; i < this.byteRanges.size(); i++)
				coverageEnd = Math.max(coverageEnd, this.byteRanges.get(i).getEnd());

			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			// The certificate object is either an array of DER strings or a single string, and
			// each string is decoded with the X.509 factory.
			if (cert instanceof PdfArray) {
				PdfArray certArray = (PdfArray) cert;

				for (int i = 0; i < certArray.size(); i++) {
					PdfString pdfCert = (PdfString) certArray.get(i);
					X509Certificate newCert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(pdfCert.getBytes()));
					certificates.add(newCert);
				}
			} else {
				PdfString pdfCert = (PdfString) cert;
				Certificate c = cf.generateCertificate(new ByteArrayInputStream(pdfCert.getBytes()));
				certificates.add(c);
			}
		} catch (CertificateException e) {
			// Once an error is recorded here, verify() returns early because getError() is
			// non-null, so the signature engines are never created.
			result.setValid(false);
			result.addError(e, "Invalid Certificates.");
		} catch (IOException e) {
			result.setValid(false);
			result.addError(e, "Invalid Signature Digest.");
		}
	}

	@Override
	public VerificationResult getResult() {
		return result;
	}

	@Override
	public VerificationResult update(byte[] buf, int offset, int len) {
		try {
			for (int i = 0; i < byteRanges.size(); i++) {
				// Feed both candidate algorithms
				ByteRange br = intersectRange(offset, len, byteRanges.get(i));
				if (br != null) {
					sha1Signature.update(buf, br.getStart() - offset, br.getLength());
					sha256Signature.update(buf, br.getStart() - offset, br.getLength());
				}
			}

			// Any block reaching past the last covered byte marks the document as having unsigned
			// data.
			if ((offset + len) > coverageEnd)
				result.setHasUncoveredBytes(true);
		} catch (SignatureException e) {
			result.setSignatureMatches(false);
			result.addError(e, "Error Calculating Signature Hash.");
		} catch (Throwable e) {
			result.setSignatureMatches(false);
			result.addError(e, "Error Calculating Signature Hash.");
		}

		return result;
	}

	/**
	 * Determine if and how the given block intersects with the byte range
	 * 
	 * @param offset
	 *            of the block
	 * @param length
	 *            of the block
	 * @return A range describing the area of overlap, or null if there is none.
	 */
	private ByteRange intersectRange(int offset, int length, ByteRange byteRange) {
		int end = offset + length;

		// The comparisons are strict, so a range that only touches the block edge yields a
		// zero-length overlap instead of null.
		if (byteRange.getStart() > end || byteRange.getEnd() < offset)
			return null;

		int start = Math.max(offset, byteRange.getStart());
		end = Math.min(end, byteRange.getEnd());
		return new ByteRange(start, end - start);
	}

	/**
	 * Prepares the signature engines and validates the certificates.
	 * 
	 * @return {@link VerificationResult} object.
	 */
	@Override
	public VerificationResult verify() {
		try {
			result.setProcessed(true);

			if (result.getError() != null)
				return result;

			PublicKey key = certificates.get(0).getPublicKey();
			// Prepare both candidate algorithms
			sha1Signature = Signature.getInstance("SHA1withRSA");
			sha256Signature = Signature.getInstance("SHA256withRSA");
			sha1Signature.initVerify(key);
			sha256Signature.initVerify(key);

			// Build the chain from the signer certificate and validate it
			try {
				X509Certificate signer = (X509Certificate) certificates.get(0);
				// The chain is built only from the certificates in the PDF object, and no CRLs are
				// passed to the validator.
				Vector<Certificate> certificateChain = CertificateChainValidator.buildChain(signer, new JcaCertStore(certificates));
				CertificateChainValidator.validate(certificateChain, signingTime, null, null, result);
			} catch (Throwable t) {
				Logger.log(t);
				result.setChainValid(false);
				result.addError(t, "Error Validating Certificate Chain.");
			}

			// Log warnings on the certificate key usage.
			if (certificates.get(0) instanceof X509Certificate) {
				boolean[] keyUsage = ((X509Certificate) certificates.get(0)).getKeyUsage();
				// The signer's certificate with both digitalSignature and nonRepudiation clear
				// flags the key usage.
				if (keyUsage != null && !keyUsage[0] && !keyUsage[1])
					result.setKeyUsageValid(false);
			}
		} catch (NoSuchAlgorithmException e) {
			result.setValid(false);
			result.addError(e, "Unable to verify signature algorithm.");
		} catch (InvalidKeyException e) {
			result.setValid(false);
			result.addError(e, "Invalid Certificate Key.");
		} catch (Throwable t) {
			Logger.log(t);
			result.setValid(false);
			result.addError(t, "Error reading PKCS#1 Signature.");
		}

		return result;
	}

	@Override
	public VerificationResult finish() {
		try {
			// Verify with SHA-1, falling back to SHA-256 when SHA-1 fails or throws
			boolean verified = sha1Signature.verify(signatureValue);
			if (!verified)
				verified = sha256Signature.verify(signatureValue);

			result.setSignatureMatches(verified);
		} catch (SignatureException e) {
			try {
				boolean verified = sha256Signature.verify(signatureValue);

				result.setSignatureMatches(verified);
			} catch (SignatureException se) {
				result.setValid(false);
				result.addError(se, "Unrecognized Signature.");
			}
		} catch (Throwable t) {
			Logger.log(t);
			result.setSignatureMatches(false);
			result.addError(t, "Error Calculating Signature Hash.");
		} finally {
			// Clearing the engines means a second finish() call hits null and is reported as a
			// hash error.
			sha1Signature = null;
			sha256Signature = null;
		}

		return result;
	}

	@Override
	public Certificate[] getCertificates() {
		// The field is never reassigned, so if parsing failed before any certificate was added,
		// the result is an empty array.
		if (certificates != null) {
			return certificates.toArray(new Certificate[certificates.size()]);
		}
		return null;
	}
}
