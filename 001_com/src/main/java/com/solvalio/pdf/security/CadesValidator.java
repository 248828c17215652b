/*
 * Adds to the base signature validation a check that the signer's certificate matches the hash
 * stored in the signer's signed attributes. validate runs the base checks first and then
 * verifySigningCertificate. That method uses findSignerCertificate to get the signer's X.509
 * certificate from the signed data's certificate store, and compares the certificate's digest with
 * the stored hash. Failures are recorded on the shared signatureInfo instead of being thrown.
 */
package com.solvalio.pdf.security;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Store;

public class CadesValidator extends SignatureValidator {
	/**
	 * Keys for the signed-attribute lookups in verifySigningCertificate: the first attribute is
	 * parsed as SigningCertificate and hashed with SHA-1, the second as SigningCertificateV2,
	 * whose hash algorithm is named inside it.
	 */
	private static final ASN1ObjectIdentifier signingCertificateOid = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.12");
	private static final ASN1ObjectIdentifier signingCertificateV2Oid = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.47");
	
	public CadesValidator(byte[] signatureBytes, Vector<SignatureInfo> sigHistory, PdfObject sigDictionary, PdfDictionary siblingRef)
													throws PDFException {
		super(signatureBytes, sigHistory, sigDictionary, siblingRef);
	}

    @Override
	public SignatureValidity validate() {
		// The base result is reused and only the certificate-match flag is added to it. If any
		// step below throws, that flag stays as the base left it, and signatureInfo is marked
		// invalid with a message.
		SignatureValidity verify = super.validate();

		try {
			verify.setValidPadesCertificate(verifySigningCertificate());
		} catch (CertificateEncodingException e) {
			signatureInfo.setValidSignatureObject(false);
			signatureInfo.setException(e, "Error reading certificate encoding.");
		} catch (IOException e) {
			signatureInfo.setValidSignatureObject(false);
			signatureInfo.setException(e, "Error reading certifcate.");
		} catch (Throwable e) {
			Logger.logException(e);
			signatureInfo.setValidSignatureObject(false);
			signatureInfo.setException(e, "Error reading CAdES Signature.");
		}
		return verify;
	}
	
	/**
	 * Returns true only when a hash attribute is present and equals the digest of the signer
	 * certificate's DER encoding. No signer, no signed attributes, or neither attribute gives
	 * false.
	 */
	private boolean verifySigningCertificate () throws CertificateEncodingException, IOException {
		SignerInformation si = getSignerInformation();
		X509Certificate signingCert = findSignerCertificate(signedData.getCertificates(), si);
		
		if (si != null) {
			AttributeTable sat = si.getSignedAttributes();
			if (sat != null) {
				Attribute ate = sat.get(signingCertificateOid);
				// When both attribute kinds are present, this one wins and the V2 attribute is
				// never read. Only the first certificate ID in the attribute is compared.
				if (ate != null) {
					DigestCalculator calculator = new Sha1DigestCalculator();
					OutputStream outputStream = calculator.getOutputStream();
					outputStream.write(signingCert.getEncoded());
					outputStream.close();
					
					SigningCertificate signCert = SigningCertificate.getInstance(ate.getAttributeValues()[0]);
					return Arrays.areEqual(calculator.getDigest(), signCert.getCerts()[0].getCertHash());
				}

				Attribute ateV2 = sat.get(signingCertificateV2Oid);
				if (ateV2 != null) {
					SigningCertificateV2 signCertV2 = SigningCertificateV2.getInstance(ateV2.getAttributeValues()[0]);
					ESSCertIDv2 essCertIDv2 = signCertV2.getCerts()[0];
					AlgorithmIdentifier hashAlgorithm = essCertIDv2.getHashAlgorithm();
					byte[] digestValue = null;
					try {
						// The algorithm comes from the certificate ID. DigestNames maps its OID
						// string to a name that MessageDigest accepts; an unknown name is recorded
						// on signatureInfo and gives false.
						MessageDigest digest = MessageDigest.getInstance(DigestNames.getDigestAlgorithmName(hashAlgorithm.getAlgorithm().toString()));
						digest.update(signingCert.getEncoded());
						digestValue = digest.digest();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
						signatureInfo.setValidSignatureObject(false);
						signatureInfo.setException(e, "Unsupported hash algorithm in signing certificate.");
						return false;
					}
					return Arrays.areEqual(digestValue, essCertIDv2.getCertHash());
				}
			}
		}
		return false;
	}
	
	/**
	 * Looks up certificates matching the signer identifier and converts the first one to a JCA
	 * certificate. Only that first match is tried: a conversion failure is printed and the loop
	 * breaks. The result is then null, as it is for a null store or no match.
	 */
	private X509Certificate findSignerCertificate(Store certStore, SignerInformation si) {
		if (certStore != null) {
			Collection<?> certCollection = certStore.getMatches(si.getSID());
			for(Iterator<?> cit = certCollection.iterator(); cit.hasNext() ;) {
				try {
					X509CertificateHolder x509Holder = (X509CertificateHolder)cit.next();
					X509Certificate x509Cert = new JcaX509CertificateConverter().getCertificate(x509Holder);
					return x509Cert;
				} catch (CertificateException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return null;
	}
}
