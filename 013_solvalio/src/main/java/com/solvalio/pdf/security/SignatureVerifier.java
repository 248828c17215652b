package com.solvalio.pdf.security;

import com.solvalio.pdf.VerificationResult;

import java.security.cert.Certificate;

/**
 * Verifies a signature.
 */
public interface SignatureVerifier {

	/**
	 * Prepares the verification and returns the result.
	 */
	public VerificationResult verify();

	/**
	 * Add the buffer for digesting.
	 * 
	 * @param buf
	 * @param offset
	 * @param len
	 */
	public VerificationResult update(byte[] buf, int offset, int len);

	/**
	 * Finalizes the verification and returns the result.
	 */
	public VerificationResult finish();

	/**
	 * Get the signature verification result.
	 */
	public VerificationResult getResult();

	/**
	 * Returns the certificates of the signature.
	 */
	public Certificate[] getCertificates();

}
