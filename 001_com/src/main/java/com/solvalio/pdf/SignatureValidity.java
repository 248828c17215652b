package com.solvalio.pdf;

import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.security.CertificateChain;
import com.solvalio.pdf.security.SignatureVerifier;

import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * The validity of a signature: the status of SignatureStatus under the names the certificate
 * chain check and the signature panes use. A trusted chain is a verifiable signer identity.
 */
public class SignatureValidity extends SignatureStatus {

	public SignatureValidity() {
	}

	/**
	 * What the check of a signed field found: the verifier's result over the document's bytes
	 * (signature object, signed content unchanged, chain), content appended after the signature,
	 * and the signer's chain checked against the trusted certificates at the signing time.
	 */
	public SignatureValidity(SignatureField field) throws PDFException {
		SignatureVerifier verifier = field.getVerifier();
		VerificationResult result = verifier.getResult();
		Certificate[] certificates = verifier.getCertificates();
		if (certificates != null && certificates.length > 0) {
			PdfObject time = ((PdfDictionary) field.getDictionary().get("V")).get("M"); //$NON-NLS-1$ //$NON-NLS-2$
			Date signDate = time != null ? PdfConverter.parsePdfDate(time.asString()) : null;
			CertificateChain.checkChainValidity(new Vector<Certificate>(Arrays.asList(certificates)), signDate, null, null, this);
		} else {
			setChainValid(false);
		}
		setTested(true);
		setObjectValid(result.isValid());
		setDocumentUnmodified(result.isSignatureMatches());
		setChainValid(getChainValid() && result.isChainValid());
		setContentAdded(field.getSignatureDetails().isContentAppended());
		if (result.getError() != null) {
			setErrorAndMessage(result.getError(), result.getError().getMessage());
		}
	}

	public String getValidityText() {
		return getStatusText();
	}

	public void setException(Throwable error, String message) {
		setErrorAndMessage(error, message);
	}

	public void setValidExpiration(boolean valid) {
		setCertificatesNotExpired(valid);
	}

	public void setValidCertificateChain(boolean valid) {
		setChainValid(valid);
	}

	public void setValidRevocationList(boolean valid) {
		setCertificatesNotRevoked(valid);
	}

	public void setTrustedChain(boolean trusted) {
		setIdentityVerifiable(trusted);
	}

	public boolean isTrustedChain() {
		return getIdentityVerifiable();
	}
}
