package com.solvalio.pdf.security;

import com.solvalio.logging.Logger;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.CertificateFactory;

/**
 * Loads the security providers and the classes signing uses, so the first signing dialog does not
 * wait for them.
 */
public class SecurityInit {

	public static void preload() {
		try {
			Security.getProviders();
			CertificateFactory.getInstance("X.509"); //$NON-NLS-1$
			MessageDigest.getInstance("SHA-256"); //$NON-NLS-1$
			KeyStore.getInstance(KeyStore.getDefaultType());
		} catch (Exception e) {
			Logger.log(e);
		}
	}
}
