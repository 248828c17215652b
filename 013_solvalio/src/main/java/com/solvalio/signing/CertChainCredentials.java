/*
 * Builds signature credentials from a certificate chain alone, using its first certificate as the
 * signer's and rejecting null or empty chains.
 */
package com.solvalio.signing;

import com.solvalio.pdf.SignatureCredentials;

import java.security.cert.Certificate;

public class CertChainCredentials extends SignatureCredentials {
    public CertChainCredentials(Certificate[] cc) {
	if (cc == null || cc.length == 0)
	    throw new IllegalArgumentException("Invalid certificate chain");
	this.certificate = cc[0];
	this.certificateChain = cc;
    }
}
