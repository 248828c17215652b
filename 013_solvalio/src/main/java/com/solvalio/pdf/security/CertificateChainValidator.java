/*
 * Builds a certificate chain from the signer through the store's certificates, then checks it link
 * by link. buildChain climbs to an issuer whose name matches and whose key verifies the
 * certificate, stopping at a self-signed one or when none is found. validate walks that order,
 * taking each next entry as the issuer and the last as its own, and records every failure on the
 * result instead of stopping.
 */
package com.solvalio.pdf.security;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.VerificationResult;

import java.security.cert.CRL;
import java.security.cert.CertificateException;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.util.Store;

/**
 * Orders the certificates of a signature from the signer up to its root and checks that chain:
 * each certificate signed by the next, valid at the signing time and not revoked by a CRL
 * carried with the signature.
 */
public class CertificateChainValidator {

	private CertificateChainValidator() {
	}

	/**
	 * @return the signer followed by its issuers, as far as the store holds them.
	 */
	public static Vector<Certificate> buildChain(X509Certificate signer, Store certificates) throws CertificateException {
		Vector<Certificate> chain = new Vector<Certificate>();
		chain.add(signer);
		if (certificates == null) {
			return chain;
		}
		// The store may hold Bouncy Castle holders or JCA certificates; both become
		// X509Certificate so names and keys can be compared.
		Vector<X509Certificate> pool = new Vector<X509Certificate>();
		JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
		Collection matches = certificates.getMatches(null);
		for (Object o : matches) {
			if (o instanceof X509CertificateHolder) {
				pool.add(converter.getCertificate((X509CertificateHolder) o));
			} else if (o instanceof X509Certificate) {
				pool.add((X509Certificate) o);
			}
		}

		X509Certificate current = signer;
		// findIssuer skips certificates already in the chain, so cross-signed certificates that
		// point back at each other end the loop instead of repeating it.
		while (!isSelfSigned(current)) {
			X509Certificate issuer = findIssuer(current, pool, chain);
			if (issuer == null) {
				break;
			}
			chain.add(issuer);
			current = issuer;
		}
		return chain;
	}

	/**
	 * Checks the chain; what fails clears the chain flag of the result and records the error.
	 */
	public static void validate(Vector<Certificate> chain, Date signingTime, Store crls, Vector<CRL> adbeCrls,
			VerificationResult rs) throws CertificateException, PDFException {
		if (chain == null || chain.isEmpty()) {
			throw new PDFException("No certificates in signature.");
		}
		// Without a signing time, validity and revocation are judged at the current time.
		Date when = signingTime != null ? signingTime : new Date();
		Vector<X509CRL> revocations = collectCrls(crls, adbeCrls);

		for (int i = 0; i < chain.size(); i++) {
			X509Certificate cert = (X509Certificate) chain.get(i);
			// The last entry has no next one, so it stands as its own issuer; a self-signed root
			// is then verified against its own key.
			X509Certificate issuer = i + 1 < chain.size() ? (X509Certificate) chain.get(i + 1) : cert;
			try {
				cert.checkValidity(when);
			} catch (CertificateException e) {
				rs.setChainValid(false);
				rs.addError(e, "Certificate not valid at signing time.");
			}
			// The chain ended on a certificate that is not self-signed, so its issuer is missing.
			// The signature and CRL checks are skipped for it, though a validity error may already
			// be recorded.
			if (issuer == cert && !isSelfSigned(cert)) {
				rs.setChainValid(false);
				rs.addError(new CertificateException(cert.getIssuerX500Principal().getName()), "Issuer certificate not found.");
				continue;
			}
			try {
				cert.verify(issuer.getPublicKey());
			} catch (Exception e) {
				rs.setChainValid(false);
				rs.addError(e, "Certificate signature does not verify.");
			}
			for (X509CRL crl : revocations) {
				// Only CRLs whose issuer name is the certificate's issuer can list it.
				if (!crl.getIssuerX500Principal().equals(cert.getIssuerX500Principal())) {
					continue;
				}
				X509CRLEntry entry = crl.getRevokedCertificate(cert);
				// A revocation counts only at or before the signing time; if the certificate was
				// revoked after signing, no error is recorded. An entry without a date always
				// counts.
				if (entry != null && (entry.getRevocationDate() == null || !entry.getRevocationDate().after(when))) {
					rs.setChainValid(false);
					rs.addError(new CertificateException(cert.getSubjectX500Principal().getName()), "Certificate revoked.");
				}
			}
		}
	}

	private static Vector<X509CRL> collectCrls(Store crls, Vector<CRL> adbeCrls) throws CertificateException {
		Vector<X509CRL> all = new Vector<X509CRL>();
		if (crls != null) {
			JcaX509CRLConverter converter = new JcaX509CRLConverter();
			for (Object o : crls.getMatches(null)) {
				try {
					if (o instanceof X509CRLHolder) {
						all.add(converter.getCRL((X509CRLHolder) o));
					} else if (o instanceof X509CRL) {
						all.add((X509CRL) o);
					}
				} catch (java.security.cert.CRLException e) {
					// A CRL that cannot be converted aborts the whole collection as a
					// CertificateException.
					throw new CertificateException(e);
				}
			}
		}
		if (adbeCrls != null) {
			for (CRL crl : adbeCrls) {
				if (crl instanceof X509CRL) {
					all.add((X509CRL) crl);
				}
			}
		}
		return all;
	}

	private static X509Certificate findIssuer(X509Certificate cert, Vector<X509Certificate> pool, Vector<Certificate> chain) {
		for (X509Certificate candidate : pool) {
			// The name match only narrows the search; the signature check below decides.
			if (chain.contains(candidate) || !candidate.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
				continue;
			}
			try {
				cert.verify(candidate.getPublicKey());
				return candidate;
			} catch (Exception e) {
				// same name, other key
			}
		}
		return null;
	}

	private static boolean isSelfSigned(X509Certificate cert) {
		// Names must match and the certificate's own key must verify it; any verification failure
		// counts as not self-signed.
		if (!cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
			return false;
		}
		try {
			cert.verify(cert.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
