package com.solvalio.pdfStudio.certificate;

import java.security.KeyStore;
import java.util.Locale;

import com.solvalio.logging.Logger;

/**
 * The user's digital IDs held by the operating system: the Windows personal certificate store or
 * the macOS keychain, read through the Java runtime's providers. Other systems have none.
 */
public class OsCertificates {

	private static volatile KeyStore identities;

	private OsCertificates() {
	}

	/**
	 * Reads the operating system's identity store; failures are logged and leave none.
	 */
	public static void loadOsIdentities() {
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT); //$NON-NLS-1$ //$NON-NLS-2$
		String type = os.startsWith("windows") ? "Windows-MY" : os.startsWith("mac") ? "KeychainStore" : null; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		if (type == null) {
			return;
		}
		try {
			KeyStore ks = KeyStore.getInstance(type);
			ks.load(null, null);
			identities = ks;
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	/**
	 * @return the identity store read by loadOsIdentities, or null
	 */
	public static KeyStore getIdentities() {
		return identities;
	}
}
