package com.solvalio.pdf.security;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureSettings;
import com.solvalio.pdf.SignatureValidity;

import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.util.Store;

/**
 * Contains some methods to help deal build a certificate chain and to check its validity
 */
public class CertificateChain {
	/**
	 * Build a list of X.509 certificates leading to the provided X509Certificate.  
	 * Certificates will be matched by using {@link X500Principal#equals} against {@link X509Certificate#getSubjectX500Principal()} in {@code rawCertificates},
	 * falling back to the trusted certificates when no match is found there.
	 * @param x509Certificate The certificate for which to find issuers.
	 * @param rawCertificates Collection of available certificates to seek issuers in.
	 * @return A list of certificates organized from the leaf to the root.
	 */
	public static Vector<Certificate> buildCertificateChain(X509Certificate x509Certificate, Store rawCertificates) throws CertificateException, PDFException {
		Vector<Certificate> certChain = new Vector<Certificate>();
		
		certChain.add(x509Certificate);
		
		Hashtable<X500Principal, Certificate> certHash = indexBySubject(rawCertificates);
		
		X509Certificate nextCert;
		// The walk ends at a self-issued certificate, since nextCert then stays null and the loop
		// condition fails.
		for (X509Certificate currentCert = x509Certificate; currentCert != null; currentCert = nextCert) {
			nextCert = null;
			
			//find the next certificate, unless this one is self-issued.
			if (currentCert.getIssuerX500Principal() != null && !currentCert.getIssuerX500Principal().equals(currentCert.getSubjectX500Principal())){
				// Issuers are matched by subject name only; when several store certificates share
				// a name, the last one indexed is used.
				nextCert = (X509Certificate)certHash.get(currentCert.getIssuerX500Principal());
				
				if (nextCert == null) {
					// The trusted store is only a fallback, and its candidate must also pass the
					// PKIX path check in findTrustedIssuer.
					try {
						nextCert = findTrustedIssuer(currentCert, new Vector<Certificate>(SignatureSettings.getTrustedCertificates().values()));
					} catch (Exception e) {
						//Something is wrong with validating but we already added certificates into the chain so return it
						return certChain;
					} 
				}
				
				if (nextCert == null) {
					//no issuer found.  we are done here.
					return certChain;
				}
				
				if (certChain.contains(nextCert)) {
					//issuer already in the chain, stop before it repeats.
					return certChain;
				}
				
				certChain.add(nextCert); //add the next certificate into the chain.
			}
		}
		
		return certChain;
	}
	
	/**
	 * Maps subject name to certificate for every certificate in the store; a later certificate
	 * with the same subject replaces an earlier one.
	 */
	private static Hashtable<X500Principal, Certificate> indexBySubject(Store rawCerts) throws CertificateException {
		Hashtable<X500Principal, Certificate> certs = new Hashtable<X500Principal, Certificate>();
		Collection<?> certCollection = rawCerts.getMatches(null);
		
		if(certCollection != null) {
			for (Object rawCert : certCollection) {
			    X509CertificateHolder x509Holder = (X509CertificateHolder) rawCert;
			    X509Certificate x509Cert = new JcaX509CertificateConverter().getCertificate(x509Holder);
				certs.put(x509Cert.getSubjectX500Principal(), x509Cert);
			}
			
			return certs;
		}
			
		return certs;
	}
	
	/**
	 * Verify the chain of certificates.
	 * @param sigCerts The list of certificates that make up the signing certificate. 
	 * @param signDate The signing date, required to validate against.
	 * @param validity A Signature Validity object to asign the output to.
	 */
	@SuppressWarnings("unchecked")
	public static void checkChainValidity(Vector<Certificate> sigCerts, 
										  Date signDate, 
										  Store crlObjs,
										  Vector<CRL> crls,
										  SignatureValidity validity) {
		Hashtable<?, ?> trustedIssuers = SignatureSettings.getTrustedCertificates();

		//validate certificates
		validity.setValidExpiration(true);
		// These flags start as passing and are only ever cleared in the loop; trust starts false
		// and is only set on a match.
		validity.setValidCertificateChain(true);
		validity.setValidRevocationList(true);
		validity.setTrustedChain(false);
		X509Certificate cert;
		boolean isSelfSigned = false;
		
		for (int i = 0; i < sigCerts.size(); i++){
			//verify dates are valid.
			cert = (X509Certificate)sigCerts.get(i);
			
			// Every certificate must cover signDate; a missing signDate fails the expiration check
			// outright.
			if (signDate != null) {
				Date cutoff = cert.getNotAfter();
				if (signDate.after(cutoff) || signDate.before(cert.getNotBefore())) {
					validity.setValidExpiration(false);
				}
			} else {
				validity.setValidExpiration(false);
			}
			
			//verify signautre on underlying certificates.
			try {
				//if not last certificate
				if (i+1 < sigCerts.size()) {
					//check the parent's signature
					cert.verify (((X509Certificate)sigCerts.get (i + 1)).getPublicKey ());
				} else if (cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
					//check self signed certificate
					cert.verify (cert.getPublicKey());
					// Set only after the self-signature verifies, so a failed root check leaves
					// the trust fallback below enabled.
					isSelfSigned = true;
				}
			} catch (GeneralSecurityException e) {
				// Any failed link marks the whole chain invalid; a last certificate that is not
				// self-issued gets no signature check.
				validity.setValidCertificateChain (false);
				validity.setException(e, "Error Verifying Certificate.");
			}
			
			//get Revocation List
			if(crlObjs != null) {
				Collection<X509CRLHolder> crlHolders = (Collection<X509CRLHolder>)crlObjs.getMatches(null);
				// Null when reflection fails; the issuer test below then accepts any CRL that
				// lists the serial.
				Object certSub = getIssuerNameKey(cert);
				
				if (crlHolders != null && crlHolders.size() > 0){
					for (X509CRLHolder crlO : crlHolders) {
					    if (crlO.getRevokedCertificate(cert.getSerialNumber()) != null) {
					        //cert is in crl check serial numbers.
					        Logger.logMessage("Certificate is in a CRL revocation list, check results");
					        // A serial match counts only when the CRL issuer equals this
					        // certificate's issuer name, or the issuer key is unknown, because serials
					        // are unique only per issuer.
					        if (certSub == null || X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()).equals(crlO.getIssuer())) {
					            validity.setValidRevocationList(false);
					            break;
					        }
					    }
					}
				}
			}
			
			if (crls != null) {
				for (int j = 0; j < crls.size(); j++) {
					CRL crl = crls.get(j);
					
					// Checked in addition to crlObjs; either source can clear the revocation flag.
					if (crl.isRevoked(cert)) {
						validity.setValidRevocationList(false);
						break;
					}
				}
			}
			
			//we will check every certificate in the chain for a match in the trusted cert table.
			X509Certificate issuerCert = (X509Certificate)trustedIssuers.get(SignatureSettings.getUniqueIdentifier(cert));
			// Trust needs the same unique identifier, serial number and signature bytes as the
			// stored certificate, so another certificate with the same name does not match.
			if (issuerCert != null && 
				issuerCert.getSerialNumber().equals(cert.getSerialNumber()) &&
				(Arrays.equals(issuerCert.getSignature(), cert.getSignature()))) {
				validity.setTrustedChain(true);
			}
		}
		
		//the signing chain is not trusted and the chain wasn't itself signed
		if (!validity.isTrustedChain() && !isSelfSigned) {
			//get the last certificate and check if it is trusted
			cert = (X509Certificate)sigCerts.get(sigCerts.size() - 1);
			
			// Requires a non-empty sigCerts; an empty vector throws here.
			X509Certificate issuerCert = (X509Certificate)trustedIssuers.get(SignatureSettings.getUniqueIdentifier(cert));
			
			if (issuerCert != null && 
				issuerCert.getSerialNumber().equals(cert.getSerialNumber()) &&
				(Arrays.equals(issuerCert.getSignature(), cert.getSignature()))){
				validity.setTrustedChain(true);
			}
		}
	}
	
	/**
	 * Reads the issuer principal's internal name object through reflection.
	 * @param cert
	 * @return the internal name object, null if unable to retrieve
	 */
	private static Object getIssuerNameKey(X509Certificate cert) {
		// Reads a private field of X500Principal by reflection; on any failure, including a
		// missing field, the exception is logged and null returned.
		Object certSub = null;
		X500Principal certPrinciple = cert.getIssuerX500Principal();
		try{
			Field f = certPrinciple.getClass().getDeclaredField("thisX500Name");
			if (f == null) {
				return null;
			}
			
			f.setAccessible(true);
			certSub = f.get(certPrinciple);
		}catch(Exception e){
			Logger.logException(e);
		}
		return certSub;
	}
	
	/**
	 * Returns the first trusted certificate named as signCert's issuer that also validates a
	 * one-certificate PKIX path as the sole anchor; null if none does.
	 */
	private static X509Certificate findTrustedIssuer(X509Certificate signCert, Collection<Certificate> trustedCerts) throws NoSuchAlgorithmException, NoSuchProviderException, CertificateException, InvalidAlgorithmParameterException {
		Iterator<Certificate> certItr = trustedCerts.iterator();

		// Needs the BouncyCastle provider registered as "BC", otherwise NoSuchProviderException
		// reaches the caller.
		CertPathValidator pathValidator = CertPathValidator.getInstance("PKIX", "BC");
		CertPath signCertPath = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(signCert));

		while(certItr.hasNext()) {
			X509Certificate trustedCert = (X509Certificate)certItr.next();
			if (signCert.getIssuerX500Principal().equals(trustedCert.getSubjectX500Principal())) {
				Set<TrustAnchor> anchors = Collections.singleton(new TrustAnchor(trustedCert, null));
				
				PKIXParameters params = new PKIXParameters(anchors);
				// Revocation is left to the CRL checks in checkChainValidity; with no date set,
				// PKIX checks validity at the current time, not the signing time.
				params.setRevocationEnabled(false);
				
				try {
					// A failed path rules out only this candidate; the loop goes on to the next.
					PKIXCertPathValidatorResult result = (PKIXCertPathValidatorResult) pathValidator.validate(signCertPath, params);
					if(result.getTrustAnchor().getTrustedCert() != null) {
						return trustedCert;
					}
				} catch (CertPathValidatorException e) {
					//If certificate wasn't valid, don't do anything and move on
				}
			} 
		}

		return null;
	}
}
