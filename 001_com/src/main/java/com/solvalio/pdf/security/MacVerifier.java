package com.solvalio.pdf.security;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Checks a PDF MAC token (ISO 32004) against the bytes of the document it covers, the reverse of
 * what MacToken writes: the MAC key is unwrapped with the key derived (HKDF-SHA256, "PDFMAC") from
 * the file key and the KDFSalt of the security handler, the digest of the covered bytes must be
 * the one the token's MAC state holds, the messageDigest attribute the digest of that state, and
 * the HMAC-SHA256 of the authenticated attributes the token's MAC.
 */
public class MacVerifier {

	private final EncryptionKey securityHandler;
	private final byte[] token;
	private final byte[] coveredBytes;

	/**
	 * @param securityHandler the document's security handler, null if it gives no file key
	 * @param token the encoded MAC token
	 * @param coveredBytes the bytes of the document the MAC covers, in order
	 */
	public MacVerifier(EncryptionKey securityHandler, byte[] token, byte[] coveredBytes) {
		this.securityHandler = securityHandler;
		this.token = token;
		this.coveredBytes = coveredBytes;
	}

	/**
	 * @return true if the token matches the document
	 * @throws PDFException if the token cannot be read or the MAC key cannot be recovered
	 */
	public boolean verify() throws PDFException {
		try {
			CmsAuthenticatedData data = new CmsAuthenticatedData(token);
			AlgorithmIdentifier digestAlgorithm = data.getMacAlgorithm();
			byte[] state = data.getEncapsulatedData();
			if (digestAlgorithm == null || state == null) {
				throw new PDFException("The PDF MAC token holds no MAC state"); //$NON-NLS-1$
			}

			// The MAC state: version, the digest of the covered bytes, and (for a MAC attached
			// to a signature) the digest of the signature.
			ASN1Encodable[] stateItems = ASN1Sequence.getInstance(state).toArray();
			if (stateItems.length < 2 || !(stateItems[1] instanceof ASN1OctetString)
					|| !MessageDigest.isEqual(((ASN1OctetString) stateItems[1]).getOctets(), digest(digestAlgorithm, coveredBytes))) {
				return false;
			}

			if (!MessageDigest.isEqual(data.getMessageDigestAttribute(), digest(digestAlgorithm, state))) {
				return false;
			}

			byte[] attributes = data.getAuthenticatedAttributesBytes();
			byte[] mac = data.getMac();
			if (attributes == null || mac == null) {
				return false;
			}
			Mac hmac = Mac.getInstance("HmacSHA256"); //$NON-NLS-1$
			hmac.init(new SecretKeySpec(unwrapMacKey(data.getSignatureDigest()), "AES")); //$NON-NLS-1$
			// The MAC is over the DER form of the attribute set.
			return MessageDigest.isEqual(mac, hmac.doFinal(ASN1Primitive.fromByteArray(attributes).getEncoded(ASN1Encoding.DER)));
		} catch (IOException | GeneralSecurityException | OperatorCreationException e) {
			throw new PDFException("Error verifying PDF MAC: " + e.getMessage(), e); //$NON-NLS-1$
		}
	}

	private byte[] unwrapMacKey(byte[] wrappedKey) throws PDFException, GeneralSecurityException {
		if (securityHandler == null || securityHandler.getKeyBytes() == null) {
			throw new PDFException("The security handler gives no file key to check the PDF MAC with"); //$NON-NLS-1$
		}
		PdfObject salt = securityHandler.getEncryptDictionary().get("KDFSalt"); //$NON-NLS-1$
		if (!(salt instanceof PdfString) || wrappedKey == null) {
			throw new PDFException("Missing KDFSalt"); //$NON-NLS-1$
		}

		HKDFBytesGenerator keyGenerator = new HKDFBytesGenerator(new SHA256Digest());
		keyGenerator.init(new HKDFParameters(securityHandler.getKeyBytes(), ((PdfString) salt).getBytes(),
				"PDFMAC".getBytes(StandardCharsets.UTF_8))); //$NON-NLS-1$
		byte[] kek = new byte[32];
		keyGenerator.generateBytes(kek, 0, 32);

		Cipher cipher = Cipher.getInstance("AESWrap"); //$NON-NLS-1$
		cipher.init(Cipher.UNWRAP_MODE, new SecretKeySpec(kek, "AES")); //$NON-NLS-1$
		Key key = cipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY); //$NON-NLS-1$
		return key.getEncoded();
	}

	private static byte[] digest(AlgorithmIdentifier algorithm, byte[] bytes) throws OperatorCreationException, IOException {
		DigestCalculator calculator = new JcaDigestCalculatorProviderBuilder().build().get(algorithm);
		OutputStream out = calculator.getOutputStream();
		out.write(bytes);
		out.close();
		return calculator.getDigest();
	}
}
