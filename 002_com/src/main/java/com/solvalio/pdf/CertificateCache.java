package com.solvalio.pdf;

import com.solvalio.pdf.dialogs.ColorUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

/**
 * The CertificateCache class is a globally accessible store of trusted certificates.
 * When enabled, it is filled with the certificates trusted by the JVM.
 * Further certificates can be added via {@code CertificateCache.addCertificate(X509Certificate)}
 * or {@code CertificateCache.addCertificates(KeyStore)}.
 */
public class CertificateCache {
	/**
	 * If true, certificate file from the JVM is loaded.
	 * If false, only certificates added by the calling
	 * application are loaded.
	 */
	private static boolean enabled = true;

	/**
	 * Map of all the certificates that are trusted.
	 * The key is derived from the certificate subject with the
	 * certificate serial number appended.
	 */
	private static Hashtable cache = null;

	/**
	 * Only static members, so the class is never instantiated.
	 */
	private CertificateCache()
	{
		
	}
	
	/**
	 * If enabled, certificate file is loaded from the JVM.
	 * Cached certificates will be reset.
	 * 
	 * @param enabled
	 */
	public static void setEnabled(boolean enabled) {
		// An unchanged setting keeps the cache, including certificates the application added.
		if (enabled == CertificateCache.enabled) {
			return;
		}
		
		CertificateCache.enabled = enabled;
		// Resetting also discards certificates added through addCertificate or addCertificates.
		resetCache();
	}

	/**
	 * Adds certificate to the trusted cache.
	 * 
	 * @param certificate X509Certificate to be trusted.
	 */
	public static void addCertificate(X509Certificate certificate) {
		Hashtable cache = getCache();

		// A certificate with the same subject and serial number replaces the earlier entry.
		cache.put(certificateKey(certificate), certificate);
	}

	/**
	 * Updates the cache with all of the certificates from
	 * a KeyStore.
	 * Duplicate certificates are ignored.
	 * 
	 * @param keyStore KeyStore containing certificates
	 * @throws KeyStoreException
	 */
	public static void addCertificates(KeyStore keyStore) throws KeyStoreException {
		if (keyStore == null) {
			throw new IllegalArgumentException("KeyStore cannot be null");
		}
		
		Enumeration enm = keyStore.aliases();
	
		while (enm.hasMoreElements()) {
			String alias = (String) enm.nextElement();
			
			Certificate cert = keyStore.getCertificate(alias);
			
			// Aliases with no certificate, or with a certificate that is not X.509, are skipped.
			if (cert == null || !(cert instanceof X509Certificate)) {
				continue;
			}

			String key = certificateKey((X509Certificate) cert);

			// The same key overwrites the entry, so duplicates leave a single entry.
			getCache().put(key, cert);
		}
	}
	
	/**
	 * Clears the cache and reloads the default certificates from
	 * the JVM certificate file if enabled.
	 */
	public static void resetCache() {
		if (cache != null) {
			cache = null;
		}
		
		// Rebuilds right away, so the JVM certificates are reloaded before the next lookup.
		getCache();
	}

	/**
	 * Returns the cache, initializing and loading the default certificates if necessary.
	 * @return cache of certificates
	 */
	public static Hashtable getCache() {
		// Created lazily. When disabled, the new table starts empty.
		if (cache == null) {
			cache = new Hashtable();
			if (enabled) {
				loadSystemCertificates();
			}
		}

		return cache;
	}

	private static void loadSystemCertificates() {
		try {

			// Search cert file from the java home directory.
			String src = System.getProperty("java.home") + "/lib/security/cacerts";

			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			char[] jvmDefaultPassword = ("changeit").toCharArray();

			try (FileInputStream in = new FileInputStream(src)) {
				keystore.load(in, jvmDefaultPassword);
			}

			// PKIXParameters keeps only trusted-certificate entries as trust anchors and throws if
			// there are none. That exception is caught below and leaves the cache empty.
			PKIXParameters ksparams = new PKIXParameters(keystore);

			Set<TrustAnchor> trustedCertList = ksparams.getTrustAnchors();
			
			for(TrustAnchor ta : trustedCertList){
				X509Certificate cert = ta.getTrustedCert();
				String key = certificateKey(cert);

				cache.put(key, cert);
			}
		} catch (CertificateException | KeyStoreException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | IOException e) {
			// The JVM certificates are optional; the cache stays without them.
		}
	}

	/**
	 * Key used in map of certificates.
	 * 
	 * @param cert X509Certificate
	 * @return Map key to reference an instance of the provided X509Certificate
	 */
	public static String certificateKey(X509Certificate cert) {
		// Hashes the subject name text with the serial number appended. Two certificates that
		// differ only in issuer share a key.
		return ColorUtil.hash(cert.getSubjectX500Principal() + cert.getSerialNumber().toString());
	}
}
