package com.solvalio.pdf;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Map;

import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The credentials of one signature together with how it is to be made: the format of the
 * signature value, whether it certifies the document and which changes it then permits, and
 * entries of the caller's own for the signature dictionary. An instance that holds only a
 * time-stamp server stands for a document time stamp.
 */
public class SigningInformation extends SignatureCredentials {

	/**
	 * A detached PKCS#7 signature, SubFilter adbe.pkcs7.detached.
	 */
	public static final int FORMAT_PKCS7 = 0;

	/**
	 * A detached CAdES signature as PAdES asks for it, SubFilter ETSI.CAdES.detached.
	 */
	public static final int FORMAT_PADES = 1;

	/**
	 * Digests tried in order when no digest is named.
	 */
	private static final String[] DIGEST_NAMES = { "SHA256", "SHA384", "SHA512", "SHA1", "RIPEMD160" };

	protected int signatureFormat = FORMAT_PKCS7;

	/**
	 * A certifying signature records its change restrictions (DocMDP) in the signature dictionary.
	 */
	protected boolean certifyingSignature;

	/**
	 * The DocMDP access permissions: 1 no changes, 2 form filling and signing, 3 those and
	 * annotations. 2 is the default of ISO 32000.
	 */
	protected int permissions = 2;

	/**
	 * Extra entries for the signature dictionary, as text values by key; null for none.
	 */
	protected Map<String, String> customProperties;

	/**
	 * Signing information for a document time stamp from the given server.
	 */
	public SigningInformation(TimestampServer timestampServer) {
		this.timestampServer = timestampServer;
	}

	public Certificate getSignerCertificate() {
		return getCertificate();
	}

	public String getContactInformation() {
		return getContactInfo();
	}

	public int getSignatureFormat() {
		return signatureFormat;
	}

	public boolean isCertifyingSignature() {
		return certifyingSignature;
	}

	public int getPermissions() {
		return permissions;
	}

	public Map<String, String> getCustomProperties() {
		return customProperties;
	}

	/**
	 * A signer over the private key, through the provider when one is set. The algorithm is the
	 * digest named, or when none is named the first of SHA256, SHA384, SHA512, SHA1 and RIPEMD160
	 * that the provider accepts, "with" the key's algorithm, for example SHA256withRSA.
	 */
	public ContentSigner getContentSigner(String digestName) throws PDFException {
		PrivateKey key = getPrivateKey();
		if (key == null)
			throw new PDFException("No private key to sign with.");

		String[] names = digestName != null ? new String[] { digestName } : DIGEST_NAMES;
		for (int i = 0; i < names.length; i++) {
			try {
				JcaContentSignerBuilder builder = new JcaContentSignerBuilder(names[i] + "with" + key.getAlgorithm());
				if (getProvider() != null)
					builder.setProvider(getProvider());
				return builder.build(key);
			} catch (Exception e) {
				continue;
			}
		}
		throw new PDFException("JCE Provider does not support the " + (digestName != null ? digestName : "SHA") + " hash algorithm.");
	}
}
