package com.solvalio.pdf.security;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.VerificationResult;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.signature.ByteRange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TSPValidationException;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Store;

/**
 * Responsible for taking a PKCS#7 signature and verifying it.
 */
public class Pkcs7Verifier implements SignatureVerifier {
	/**
	 * Call order is verify(), then update() for each block of the file, then finish(). verify()
	 * creates the digest and signature engines that update() and finish() use, and finish() clears
	 * them.
	 */
	private CMSSignedData signedData;
	private Vector<ByteRange> byteRanges;
	private int coverageEnd = 0;
	private Date signingTime;
	private byte[] signedContent;
	private SignerInformation signerInfo;
	private byte[] messageDigestValue;
	private MessageDigest contentDigest;
	private Signature signatureEngine;
	private VerificationResult result = new VerificationResult();
	// Set for a document time stamp (ETSI.RFC3161), whose contents are a time stamp token.
	private TimeStampToken documentTimeStamp;
	private boolean documentTimeStampSigned;

	static {
		// the time stamp and certificate chain checks ask for the BouncyCastle provider by its name, "BC"
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * byteRanges must not be null because the loop below reads it. Only CMS parse errors become a
	 * PDFException here.
	 */
	public Pkcs7Verifier(byte[] contents, Vector<ByteRange> byteRanges, PdfObject signingTime) throws PDFException {
		try {
			signedData = new CMSSignedData(contents);
			// Collect coverage information.
			this.byteRanges = byteRanges;

			// coverageEnd is the largest range end. For example, ranges ending at 1000 and 5000
			// give 5000, and any block reaching past 5000 marks uncovered bytes.
			for (int i = 0; i < this.byteRanges.size(); i++)
				coverageEnd = Math.max(coverageEnd, this.byteRanges.get(i).getEnd());

			if (signingTime != null)
				this.signingTime = PdfConverter.parsePdfDate(signingTime.asString());
		} catch (CMSException e) {
			Logger.log(e);
			throw new PDFException("Error reading PKCS#7 Signature: " + e.getMessage());
		}
	}

	@Override
	public VerificationResult verify() {
		try {
			result.setProcessed(true);

			if (signedData.getSignedContent() != null) {
				signedContent = (byte[]) signedData.getSignedContent().getContent();
			}

			// The PDF signing time is used first, then the signed signingTime attribute, then the
			// time stamp generation time, each overriding the one before.
			Date pdfSigningTime = signingTime;
			Vector<CRL> signerCrls = null;

			// Retrieve the SignerInformation for this signature.
			signerInfo = getSignerInfo();
			if (signerInfo == null)
				throw new PDFException("No Signers in Signature.");

			// Retrieve the attribute table.
			AttributeTable signerAttrTable = signerInfo.getSignedAttributes();
			if (signerAttrTable != null) {
				// The MessageDigest attribute is required.
				Attribute messageDigestAttr = signerAttrTable.get(CMSAttributes.messageDigest);
				if (messageDigestAttr == null)
					throw new PDFException("Invalid PKCS#7 Signature.");
				// Only the first attribute value is read. A value that is not an octet string
				// throws a ClassCastException, which the Throwable handler records as a read
				// error.
				ASN1Encodable obj = messageDigestAttr.getAttrValues().getObjectAt(0);
				messageDigestValue = ((DEROctetString) obj).getOctets();
				// This revocation attribute is optional. getCrls returns null when it is absent,
				// and any CRLs it yields go to chain validation.
				Attribute adbeRevocationAttr = signerAttrTable.get(new ASN1ObjectIdentifier("1.2.840.113583.1.1.8"));
				signerCrls = getCrls(adbeRevocationAttr);
				Attribute signingTimeAttr = signerAttrTable.get(CMSAttributes.signingTime);
				// getSigningTime may return null, which then replaces the PDF time.
				if (signingTimeAttr != null)
					pdfSigningTime = getSigningTime(signingTimeAttr);
			}

			// Extract the signature time stamp token, if any.
			TimeStampToken timeStamp = getTimeStampToken(signerInfo);

			if (timeStamp != null) {
				result.setTimestamped(true);
				pdfSigningTime = timeStamp.getTimeStampInfo().getGenTime();
			}

			// A document time stamp is itself a token over the signed byte ranges; its generation
			// time is the signing time.
			if (PKCSObjectIdentifiers.id_ct_TSTInfo.getId().equals(signedData.getSignedContentTypeOID())) {
				documentTimeStamp = new TimeStampToken(signedData);
				result.setTimestamped(true);
				pdfSigningTime = documentTimeStamp.getTimeStampInfo().getGenTime();
			}

			// Obtain the signer certificate.
			Store certificates = signedData.getCertificates();
			Collection certList = certificates.getMatches(signerInfo.getSID());
			Iterator certIt = certList.iterator();
			JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
			// The first certificate matching the signer ID is used. With no match, next() throws
			// and the Throwable handler records a read error.
			X509Certificate cert = converter.getCertificate((X509CertificateHolder) certIt.next());

			// Pass the X509Certificate to our utility function to build
			// the complete chain and validate it.
			Store backupCrls = signedData.getCRLs();

			// validateChain records chain problems in result and does not stop the remaining
			// checks.
			validateChain(cert, pdfSigningTime, certificates, backupCrls, signerCrls, result);

			// Log warnings on the certificate key usage.
			boolean[] keyUsage = cert.getKeyUsage();
			// X.509 key usage bits 0 and 1 are digitalSignature and nonRepudiation, and the key is
			// flagged only when both are clear. A certificate without the extension passes.
			if (keyUsage != null && !keyUsage[0] && !keyUsage[1])
				result.setKeyUsageValid(false);

			// Verify the time stamp token.
			if (timeStamp != null)
				verifyTimeStamp(timeStamp, signerCrls);

			// Initialize the signature engine to calculate the digest.
			String hashName = AlgorithmNames.getDigestName(signerInfo.getDigestAlgOID());
			String encryptionName = AlgorithmNames.getEncryptionName(signerInfo.getEncryptionAlgOID());
			// The joined string must be a JCA signature name such as SHA256withRSA.
			signatureEngine = Signature.getInstance(hashName + "with" + encryptionName);
			signatureEngine.initVerify(cert.getPublicKey());

			// Prepare the contentDigest if required.
			// This is needed for attached content or a messageDigest
			// attribute.
			if (signedContent != null || messageDigestValue != null)
				contentDigest = MessageDigest.getInstance(hashName);

			// The token's signature is checked against its signer certificate, and the byte
			// ranges are digested with the algorithm of its message imprint.
			if (documentTimeStamp != null) {
				try {
					documentTimeStamp.validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert));
					documentTimeStampSigned = true;
				} catch (TSPValidationException e) {
					documentTimeStampSigned = false;
				}
				result.setTimestampSignatureValid(documentTimeStampSigned);
				contentDigest = MessageDigest.getInstance(
						AlgorithmNames.getDigestName(documentTimeStamp.getTimeStampInfo().getMessageImprintAlgOID().getId()));
			}
		} catch (NoSuchAlgorithmException e) {
			result.setValid(false);
			result.addError(e, "Unable to verify signature algorithm.");
		} catch (InvalidKeyException e) {
			result.setValid(false);
			result.addError(e, "Invalid Signature Key.");
		} catch (Throwable e) {
			Logger.log(e);
			result.setValid(false);
			result.addError(e, "Error reading PKCS#7 Signature.");
		}

		return result;
	}

	/**
	 * Searches for signature time stamp encoded as an unsigned attribute in the signer information.
	 * 
	 * @return the signature time stamp as a TimeStampToken
	 */
	private TimeStampToken getTimeStampToken(SignerInformation signerInfo) throws Exception {
		// Returns null when there are no unsigned attributes or no time stamp attribute. Only the
		// first attribute value is decoded.
		TimeStampToken token = null;

		AttributeTable unsignedAttrTable = signerInfo.getUnsignedAttributes();

		if (unsignedAttrTable == null)
			return null;

		Attribute timeStampAttr = unsignedAttrTable.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);

		if (timeStampAttr == null)
			return null;

		// The attribute contains a ContentInfo with a CMSSignedData.
		ASN1Encodable timeStampContent = timeStampAttr.getAttrValues().getObjectAt(0);
		CMSSignedData timeStamp = new CMSSignedData(timeStampContent.toASN1Primitive().getEncoded());
		token = new TimeStampToken(timeStamp);
		return token;
	}

	/**
	 * Validates the time stamp token against the signature.
	 */
	private void verifyTimeStamp(TimeStampToken timeStamp, Vector<CRL> signerCrls) throws Exception {
		// Check that the message imprint matches the signature value.
		byte[] digest = timeStamp.getTimeStampInfo().getMessageImprintDigest();
		// The imprint covers the signer's signature value, not the document bytes.
		byte[] actualDigest = MessageDigest.getInstance(timeStamp.getTimeStampInfo().getMessageImprintAlgOID().toString())
				.digest(signerInfo.getSignature());
		result.setTimestampDigestValid(Arrays.equals(digest, actualDigest));

		// Find the time stamp certificate by its serial number.
		BigInteger serial = timeStamp.getSID().getSerialNumber();
		Store certs = timeStamp.getCertificates();
		Collection certCollect = certs.getMatches(null);
		Iterator certIt = certCollect.iterator();
		JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
		// Certificates are matched by serial number alone, and each match sets the time stamp
		// results again.
		while (certIt.hasNext()) {
			X509Certificate cert = converter.getCertificate((X509CertificateHolder) certIt.next());
			if (cert.getSerialNumber().equals(serial)) {
				SignerInformationVerifier signerInformationVerifier = new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC")
						.build(cert);
				// Verify the Time Stamp Signature.
				try {
					timeStamp.validate(signerInformationVerifier);
					result.setTimestampSignatureValid(true);
				} catch (TSPValidationException e) {
					result.setTimestampSignatureValid(false);
				}

				// A separate result keeps time stamp chain errors out of the signature result.
				// Only the chain verdict is copied over.
				VerificationResult rs = new VerificationResult();
				// Validate the chain of certificates
				validateChain(cert, timeStamp.getTimeStampInfo().getGenTime(), certs, timeStamp.getCRLs(), signerCrls, rs);

				result.setTimestampChainValid(rs.isChainValid());
			}
		}
	}

	/**
	 * Read the signing time attribute.
	 */
	private Date getSigningTime(Attribute signTime) {
		// Returns the first value that parses as a UTCTime, or null when none does.
		Enumeration eTimes = signTime.getAttrValues().getObjects();
		while (eTimes.hasMoreElements()) {
			// Check whether the time is a UTCTime
			Object oTime = eTimes.nextElement();

			// The time may be wrapped in a sequence
			try {
				if (oTime instanceof DERSequence)
					oTime = ((DERSequence) oTime).getObjectAt(0);

				if (oTime instanceof ASN1UTCTime) {
					return ((ASN1UTCTime) oTime).getDate();
				} else if (oTime instanceof DERUTCTime) {
					return ((DERUTCTime) oTime).getDate();
				}
			} catch (ParseException e) {
				// Skip malformed date/times
			}
		}

		return null;
	}

	@Override
	public VerificationResult update(byte[] buf, int offset, int len) {
		try {
			for (int i = 0; i < byteRanges.size(); i++) {
				// Buffer indexes are block-relative. For example, a block at offset 100 and a
				// range starting at 120 give buf index 20.
				ByteRange br = intersectRange(offset, len, byteRanges.get(i));
				if (br != null) {
					if (contentDigest != null)
						contentDigest.update(buf, br.getStart() - offset, br.getLength());
					else
						signatureEngine.update(buf, br.getStart() - offset, br.getLength());
				}
			}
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
		// For example, a block at offset 100 with length 50 and a range from 120 to 200 overlap at
		// start 120 with length 30.
		int end = offset + length;

		if (byteRange.getStart() > end || byteRange.getEnd() < offset)
			return null;

		int start = Math.max(offset, byteRange.getStart());
		end = Math.min(end, byteRange.getEnd());
		return new ByteRange(start, end - start);
	}

	@Override
	public VerificationResult finish() {
		try {
			if (documentTimeStamp != null) {
				// The document is unmodified when the imprint is the digest of the signed byte
				// ranges and the token's signature verified.
				boolean imprintMatch = Arrays.equals(contentDigest.digest(), documentTimeStamp.getTimeStampInfo().getMessageImprintDigest());
				result.setTimestampDigestValid(imprintMatch);
				result.setSignatureMatches(imprintMatch && documentTimeStampSigned);
				return result;
			}

			// Non-null signed attributes mean verify() found a messageDigest attribute, so
			// contentDigest exists in this branch.
			byte[] derData = signerInfo.getEncodedSignedAttributes();

			if (derData != null) {
				// If the signerInfo has signed attributes, verify the
				// contentDigest against the messageDigest attribute, then
				// calculate the signature digest.
				signatureEngine.update(derData);

				boolean messageDigestMatch, signatureMatch;
				// Validate the messageDigest attribute before continuing.
				if (signedContent != null) {
					// For attached content the content digest is digested
					// again.
					byte[] digestValue = contentDigest.digest();
					contentDigest.update(digestValue);
				}

				// digest() resets the digest, so for attached content this call hashes only the
				// first digest value.
				messageDigestMatch = Arrays.equals(contentDigest.digest(), messageDigestValue);

				// Verify the signature digest.
				signatureMatch = signatureEngine.verify(signerInfo.getSignature());
				result.setSignatureMatches(messageDigestMatch && signatureMatch);
			} else {
				if (signedContent != null) {
					// Without signed attributes, the content digest is
					// fed into the signature engine.
					signatureEngine.update(contentDigest.digest());
				}

				// Verify the signature digest.
				result.setSignatureMatches(signatureEngine.verify(signerInfo.getSignature()));
			}
		} catch (IOException e) {
			result.setValid(false);
			result.addError(e, "Bad PKCS#7 Signature Object.");
		} catch (SignatureException e) {
			result.setSignatureMatches(false);
			result.addError(e, "Error Calculating Signature Hash.");
		} catch (Throwable e) {
			result.setSignatureMatches(false);
			result.addError(e, "Error Calculating Signature Hash.");
		} finally {
			// Make sure we null out all our internal fields
			// to make sure that they get cleaned up correctly
			signedContent = null;
			// Once these are cleared, update() and finish() cannot run again on this instance.
			// getSignerInfo reloads signerInfo when it is needed.
			signerInfo = null;
			messageDigestValue = null;
			contentDigest = null;
			signatureEngine = null;
		}

		return result;
	}

	/**
	 * Build the full chain of the Certificates and validate it.
	 */
	private void validateChain(X509Certificate signer, Date signingTime, Store certificates, Store crls, Vector<CRL> adbeCrls,
			VerificationResult rs) {
		try {
			Vector<Certificate> certificateChain = CertificateChainValidator.buildChain(signer, certificates);
			CertificateChainValidator.validate(certificateChain, signingTime, crls, adbeCrls, rs);
		} catch (CertificateException e) {
			rs.setChainValid(false);
			rs.addError(e, "Invalid Certificates.");
		} catch (PDFException e) {
			rs.setChainValid(false);
			rs.addError(e, "Error Verifying Certificate Chain.");
		} catch (Throwable e) {
			rs.setChainValid(false);
			rs.addError(e, "Error Verifying Certificate Chain.");
		}
	}

	@Override
	public VerificationResult getResult() {
		return result;
	}

	/**
	 * Reads the encoded CRLs from the revocation information attribute.
	 * 
	 * @throws CertificateException
	 * @throws IOException
	 * @throws CRLException
	 */
	private Vector<CRL> getCrls(Attribute cRLAttr) throws CertificateException, CRLException, IOException {
		// Returns null when the attribute is missing or empty, or has no tag-0 entry. Each tag-0
		// entry holds a sequence of encoded CRLs.
		Vector<CRL> adbeCrls = null;

		if (cRLAttr != null) {
			ASN1Set cRLSet = cRLAttr.getAttrValues();
			if (cRLSet.size() > 0) {
				ASN1Sequence seq = (ASN1Sequence) cRLSet.getObjectAt(0);
				for (int i = 0; i < seq.size(); i++) {
					DERTaggedObject derObj = (DERTaggedObject) seq.getObjectAt(i);
					if (derObj.getTagNo() == 0) {
						CertificateFactory cf = CertificateFactory.getInstance("X.509");
						adbeCrls = new Vector<CRL>();

						ASN1Object derObject = derObj.getObject();
						derObject = ((DERSequence) derObject);

						for (int j = 0; j < ((DERSequence) derObject).size(); j++) {
							ASN1Object obj = ((ASN1Object) ((DERSequence) derObject).getObjectAt(j));
							CRL crl = cf.generateCRL(new ByteArrayInputStream(obj.getEncoded()));
							adbeCrls.add(crl);
						}
					} else if (derObj.getTagNo() == 1) {
						// Other revocation values are not read.
					}
				}
			}
		}

		return adbeCrls;
	}

	@Override
	public Certificate[] getCertificates() {
		try {
			X509Certificate signer = null;
			Store certificates = signedData.getCertificates();

			// signerInfo is cleared in finally, so call this outside a verify/update/finish
			// sequence. Any failure, including having no signer, returns null.
			signerInfo = getSignerInfo();

			Collection certList = certificates.getMatches(signerInfo.getSID());
			Iterator certIt = certList.iterator();
			JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
			signer = converter.getCertificate((X509CertificateHolder) certIt.next());

			Vector<Certificate> orderedCertList = CertificateChainValidator.buildChain(signer, certificates);

			return (X509Certificate[]) orderedCertList.toArray(new X509Certificate[orderedCertList.size()]);
		} catch (Throwable e) {
			Logger.log(e);
		} finally {
			signerInfo = null;
		}

		return null;
	}

	/**
	 * 
	 * @return Array of Certificate objects containing the timestamp certificate(s) if a timestamp token is found in the signature.
	 */
	public Certificate[] getTimestampCertificates() {
		List<X509CertificateHolder> certificates = new ArrayList<X509CertificateHolder>();
		try {

			// This also clears signerInfo on exit. Any failure returns null, as does a signature
			// without time stamp certificates.
			signerInfo = getSignerInfo();

			if (signerInfo != null) {
				TimeStampToken token = getTimeStampToken(signerInfo);
				if (token != null) {
					Collection<X509CertificateHolder> certs = token.getCertificates().getMatches(null);
					if (certs != null) {
						certificates.addAll(certs);
					}
				}
			}
			if (certificates.size() > 0) {
				Certificate[] timestampCerts = new Certificate[certificates.size()];
				JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
				converter.setProvider("BC");
				int i = 0;
				for (X509CertificateHolder cert : certificates)
					timestampCerts[i++] = converter.getCertificate(cert);
				return timestampCerts;
			}
		} catch (Exception e) {
		} finally {
			signerInfo = null;
		}

		return null;
	}

	/**
	 * Caches the first signer only and ignores any others. Returns null when the signature has no
	 * signers.
	 */
	private SignerInformation getSignerInfo() {
		if (signerInfo == null) {
			Iterator signers = signedData.getSignerInfos().getSigners().iterator();
			if (signers.hasNext()) {
				signerInfo = (SignerInformation) signers.next();
			}
		}
		return signerInfo;
	}
}
