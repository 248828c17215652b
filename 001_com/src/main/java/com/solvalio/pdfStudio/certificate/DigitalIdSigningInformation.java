package com.solvalio.pdfStudio.certificate;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.TimestampServer;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;

/**
 * Signing information over a digital ID: the private key, certificate and chain of one key entry
 * of a key store, optionally time-stamped by a server.
 */
public class DigitalIdSigningInformation extends SigningInformation {

	private final PrivateKey privateKey;

	public DigitalIdSigningInformation(KeyStore keyStore, String alias, char[] password, TimestampServer timestampServer, boolean certify)
			throws GeneralSecurityException, PDFException {
		super(timestampServer);
		if (!keyStore.containsAlias(alias)) {
			throw new PDFException("Invalid signature alias."); //$NON-NLS-1$
		}
		if (!keyStore.isKeyEntry(alias)) {
			throw new PDFException("Signature alias is not a key entry."); //$NON-NLS-1$
		}
		privateKey = (PrivateKey) keyStore.getKey(alias, password);
		certificate = keyStore.getCertificate(alias);
		certificateChain = keyStore.getCertificateChain(alias);
		certifyingSignature = certify;
	}

	@Override
	public PrivateKey getPrivateKey() {
		return privateKey;
	}
}
