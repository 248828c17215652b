package com.solvalio.pdfStudio.certificate;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureSettings;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdfStudio.util.AppDirectories;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Helpers of the certificate and signing commands.
 */
public class CertificateUtils {

	/**
	 * The user's own certificate files (timestamp servers, trusted certificates), in the editor's
	 * settings folder.
	 */
	public static final File userCertsDir = new File(AppDirectories.getSettingsPath(), "certs"); //$NON-NLS-1$

	/**
	 * Orders a certificate chain with the entity certificate first and each issuer after the
	 * certificate it issued. Certificates that are not X.509 or not part of the chain follow in
	 * their original order.
	 */
	public static Certificate[] orderChain(Certificate[] certificates) throws CertificateException {
		X509Certificate[] certs = toX509Certificates(certificates);
		List<X509Certificate> ordered = new ArrayList<X509Certificate>();
		// The entity certificate issued none of the others.
		X509Certificate current = null;
		for (int i = 0; i < certs.length && current == null; i++) {
			boolean isIssuer = false;
			for (int j = 0; j < certs.length && !isIssuer; j++) {
				isIssuer = j != i && certs[j].getIssuerX500Principal().equals(certs[i].getSubjectX500Principal());
			}
			if (!isIssuer) {
				current = certs[i];
			}
		}
		while (current != null && !ordered.contains(current)) {
			ordered.add(current);
			X509Certificate issuer = null;
			for (int i = 0; i < certs.length && issuer == null; i++) {
				if (certs[i] != current && certs[i].getSubjectX500Principal().equals(current.getIssuerX500Principal())) {
					issuer = certs[i];
				}
			}
			current = issuer;
		}
		for (int i = 0; i < certs.length; i++) {
			if (!ordered.contains(certs[i])) {
				ordered.add(certs[i]);
			}
		}
		return ordered.toArray(new Certificate[ordered.size()]);
	}

	/**
	 * Certificates that are not X509Certificate objects are read again as X.509.
	 */
	public static X509Certificate[] toX509Certificates(Certificate[] certificates) throws CertificateException {
		X509Certificate[] result = new X509Certificate[certificates.length];
		CertificateFactory factory = null;
		for (int i = 0; i < certificates.length; i++) {
			if (certificates[i] instanceof X509Certificate) {
				result[i] = (X509Certificate) certificates[i];
			} else {
				if (factory == null) {
					factory = CertificateFactory.getInstance("X.509"); //$NON-NLS-1$
				}
				result[i] = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certificates[i].getEncoded()));
			}
		}
		return result;
	}

	/**
	 * The certificate as an X509Certificate (read again as X.509 when it is another kind).
	 */
	public static X509Certificate convertCertificate(Certificate certificate) throws CertificateException {
		return toX509Certificates(new Certificate[] { certificate })[0];
	}

	/**
	 * True when the certificate or one of the chain's certificates is among the trusted
	 * certificates: same unique identifier, serial number and signature. A null chain checks the
	 * certificate alone.
	 */
	public static boolean isTrusted(X509Certificate certificate, X509Certificate[] chain) {
		Hashtable<String, X509Certificate> trusted = SignatureSettings.getTrustedCertificates();
		if (certificate != null && isTrusted(certificate, trusted)) {
			return true;
		}
		if (chain != null) {
			for (X509Certificate cert : chain) {
				if (cert != null && isTrusted(cert, trusted)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isTrusted(X509Certificate cert, Hashtable<String, X509Certificate> trusted) {
		X509Certificate match = trusted.get(SignatureSettings.getUniqueIdentifier(cert));
		return match != null && match.getSerialNumber().equals(cert.getSerialNumber())
				&& Arrays.equals(match.getSignature(), cert.getSignature());
	}

	/**
	 * Takes a signature field that was added for a signing the user did not finish out of the
	 * document's form again, and repaints the viewer. A null field is ignored; a failure is logged.
	 */
	public static void removeSignatureField(Component viewer, SignatureField field) {
		if (field == null) {
			return;
		}
		try {
			field.getAcroForm().removeField(field);
		} catch (PDFException e) {
			Logger.log(e);
		}
		if (viewer != null) {
			viewer.repaint();
		}
	}

	/**
	 * Bits of the key: the modulus of an RSA key, the prime of a DSA key, the field of an EC key;
	 * 0 for any other kind.
	 */
	public static int getKeySize(PublicKey key) {
		if (key instanceof RSAPublicKey) {
			return ((RSAPublicKey) key).getModulus().bitLength();
		} else if (key instanceof DSAPublicKey) {
			return ((DSAPublicKey) key).getParams().getP().bitLength();
		} else if (key instanceof ECPublicKey) {
			return ((ECPublicKey) key).getParams().getCurve().getField().getFieldSize();
		}
		return 0;
	}

	/**
	 * The digest of the data with the algorithm ("MD5", "SHA1") as colon separated hex pairs, e.g.
	 * "0F:A3:...". An unknown algorithm gives the exception's message.
	 */
	public static String fingerprint(byte[] data, String algorithm) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(data);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				if (i > 0) {
					sb.append(':');
				}
				sb.append(String.format("%02X", digest[i] & 0xff)); //$NON-NLS-1$
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return e.getMessage();
		}
	}

	/**
	 * The key store of trusted certificates in the file, read without a password (certificates
	 * only, integrity not checked); a file that does not exist yet gives an empty JKS store.
	 */
	public static KeyStore loadKeyStore(File file) throws IOException, GeneralSecurityException {
		if (file.exists()) {
			return KeyStores.load(file, null);
		}
		KeyStore keyStore = KeyStore.getInstance("JKS"); //$NON-NLS-1$
		keyStore.load(null, null);
		return keyStore;
	}

	/**
	 * The prefix with the first number from 1 up that no entry of the store uses, e.g. cert_alias3.
	 */
	public static String uniqueAlias(String prefix, KeyStore keyStore) throws KeyStoreException {
		int n = 1;
		while (keyStore.containsAlias(prefix + n)) {
			n++;
		}
		return prefix + n;
	}
}
