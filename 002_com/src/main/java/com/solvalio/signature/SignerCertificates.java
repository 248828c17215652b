package com.solvalio.signature;

import com.solvalio.pdf.SignatureCredentials;

import java.security.cert.Certificate;

/**
 *
 * Wraps a certificate chain
 */
public class SignerCertificates extends SignatureCredentials {
	/**
	 * Constructs the credentials from the given certificate chain. The first
	 * certificate of the chain becomes the credentials' certificate.
	 * 
	 * @param rootToTarget
	 *            The certificate chain.
	 */
	public SignerCertificates(Certificate[] rootToTarget) {
		// Element 0 becomes the certificate, so an empty or null chain is rejected. The array is
		// stored by reference, not copied.
		if (rootToTarget == null || rootToTarget.length == 0) {
			throw new IllegalArgumentException("Invalid certificate chain");
		}
		certificate = rootToTarget[0];
		certificateChain = rootToTarget;
	}

}
