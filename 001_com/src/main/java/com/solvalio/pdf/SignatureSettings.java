package com.solvalio.pdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

import com.solvalio.logging.Logger;

/**
 * The certificates signatures are checked against: the ones the user trusted (added one by one or
 * from key stores) and, when enabled, the Java runtime's CA certificates. The operating system's
 * certificates are loaded by their own loader; the flag here says whether that is wanted.
 * Certificates are keyed by their unique identifier, the subject's name.
 */
public class SignatureSettings {

	private static final Hashtable<String, X509Certificate> userCertificates = new Hashtable<String, X509Certificate>();
	private static Hashtable<String, X509Certificate> caCertificates;
	private static boolean osCertsEnabled = true;
	private static boolean caCertsEnabled = true;

	private SignatureSettings() {
	}

	/**
	 * @return the key a certificate is stored under in the trusted table
	 */
	public static String getUniqueIdentifier(X509Certificate cert) {
		return cert.getSubjectX500Principal().getName();
	}

	public static synchronized void addX509Certificate(X509Certificate cert) {
		userCertificates.put(getUniqueIdentifier(cert), cert);
	}

	/**
	 * Adds every X.509 certificate of the key store.
	 */
	public static synchronized void addKeyStore(KeyStore keyStore) throws KeyStoreException {
		for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
			Certificate cert = keyStore.getCertificate(aliases.nextElement());
			if (cert instanceof X509Certificate) {
				addX509Certificate((X509Certificate) cert);
			}
		}
	}

	/**
	 * @return the trusted certificates by unique identifier; the user's win over the runtime's
	 */
	public static synchronized Hashtable<String, X509Certificate> getTrustedCertificates() {
		Hashtable<String, X509Certificate> trusted = new Hashtable<String, X509Certificate>();
		if (caCertsEnabled) {
			trusted.putAll(getCaCertificates());
		}
		trusted.putAll(userCertificates);
		return trusted;
	}

	private static Hashtable<String, X509Certificate> getCaCertificates() {
		if (caCertificates == null) {
			caCertificates = new Hashtable<String, X509Certificate>();
			File cacerts = new File(System.getProperty("java.home"), "lib" + File.separator + "security" + File.separator + "cacerts"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			try (InputStream in = new FileInputStream(cacerts)) {
				KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
				ks.load(in, null);
				for (Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements();) {
					Certificate cert = ks.getCertificate(aliases.nextElement());
					if (cert instanceof X509Certificate) {
						caCertificates.put(getUniqueIdentifier((X509Certificate) cert), (X509Certificate) cert);
					}
				}
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		return caCertificates;
	}

	public static boolean isOSCertsEnabled() {
		return osCertsEnabled;
	}

	public static void setOSCertsEnabled(boolean enabled) {
		osCertsEnabled = enabled;
	}

	public static boolean isCaCertsEnabled() {
		return caCertsEnabled;
	}

	public static void setCaCertsEnabled(boolean enabled) {
		caCertsEnabled = enabled;
	}
}
