package com.solvalio.pdf.security;

import java.util.HashMap;
import java.util.Map;

/**
 * Java algorithm names for the object identifiers found in CMS signer information.
 */
public class AlgorithmNames {
	private static final Map<String, String> DIGESTS = new HashMap<String, String>();
	private static final Map<String, String> ENCRYPTIONS = new HashMap<String, String>();

	static {
		DIGESTS.put("1.2.840.113549.2.5", "MD5"); //$NON-NLS-1$ //$NON-NLS-2$
		DIGESTS.put("1.3.14.3.2.26", "SHA1"); //$NON-NLS-1$ //$NON-NLS-2$
		DIGESTS.put("2.16.840.1.101.3.4.2.4", "SHA224"); //$NON-NLS-1$ //$NON-NLS-2$
		DIGESTS.put("2.16.840.1.101.3.4.2.1", "SHA256"); //$NON-NLS-1$ //$NON-NLS-2$
		DIGESTS.put("2.16.840.1.101.3.4.2.2", "SHA384"); //$NON-NLS-1$ //$NON-NLS-2$
		DIGESTS.put("2.16.840.1.101.3.4.2.3", "SHA512"); //$NON-NLS-1$ //$NON-NLS-2$

		// The key algorithm, also when the signer names a combined signature algorithm.
		ENCRYPTIONS.put("1.2.840.113549.1.1.1", "RSA"); //$NON-NLS-1$ //$NON-NLS-2$
		ENCRYPTIONS.put("1.2.840.113549.1.1.4", "RSA"); //$NON-NLS-1$ //$NON-NLS-2$
		ENCRYPTIONS.put("1.2.840.113549.1.1.5", "RSA"); //$NON-NLS-1$ //$NON-NLS-2$
		ENCRYPTIONS.put("1.2.840.113549.1.1.11", "RSA"); //$NON-NLS-1$ //$NON-NLS-2$
		ENCRYPTIONS.put("1.2.840.113549.1.1.12", "RSA"); //$NON-NLS-1$ //$NON-NLS-2$
		ENCRYPTIONS.put("1.2.840.113549.1.1.13", "RSA"); //$NON-NLS-1$ //$NON-NLS-2$
		ENCRYPTIONS.put("1.2.840.113549.1.1.14", "RSA"); //$NON-NLS-1$ //$NON-NLS-2$
		ENCRYPTIONS.put("1.2.840.10040.4.1", "DSA"); //$NON-NLS-1$ //$NON-NLS-2$
		ENCRYPTIONS.put("1.2.840.10040.4.3", "DSA"); //$NON-NLS-1$ //$NON-NLS-2$
		ENCRYPTIONS.put("1.2.840.10045.2.1", "ECDSA"); //$NON-NLS-1$ //$NON-NLS-2$
		ENCRYPTIONS.put("1.2.840.10045.4.1", "ECDSA"); //$NON-NLS-1$ //$NON-NLS-2$
		ENCRYPTIONS.put("1.2.840.10045.4.3.1", "ECDSA"); //$NON-NLS-1$ //$NON-NLS-2$
		ENCRYPTIONS.put("1.2.840.10045.4.3.2", "ECDSA"); //$NON-NLS-1$ //$NON-NLS-2$
		ENCRYPTIONS.put("1.2.840.10045.4.3.3", "ECDSA"); //$NON-NLS-1$ //$NON-NLS-2$
		ENCRYPTIONS.put("1.2.840.10045.4.3.4", "ECDSA"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private AlgorithmNames() {
	}

	/**
	 * @return the digest name (such as SHA256), or the identifier itself when it is not known.
	 */
	public static String getDigestName(String oid) {
		String name = DIGESTS.get(oid);
		return name != null ? name : oid;
	}

	/**
	 * @return the key algorithm name (RSA, DSA or ECDSA), or the identifier itself when it is
	 *         not known.
	 */
	public static String getEncryptionName(String oid) {
		String name = ENCRYPTIONS.get(oid);
		return name != null ? name : oid;
	}
}
