/*
 * Gives a fixed failed result for a signature whose contents could not be used. The constructor
 * marks one SignatureValidity as tested and not valid and records the cause, every validate method
 * returns that same object, and there is no certificate chain, so getCertificateChain gives null.
 */
package com.solvalio.pdf.security;

import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.dialogs.Localizer;

import java.security.cert.Certificate;

public class InvalidSignatureResult implements SignatureValidator2 {
	private SignatureValidity validity = new SignatureValidity() {
		@Override
		public String getValidityText() {
			// The text is the localized not-valid heading followed by a dash line giving the
			// invalid-contents reason.
			return Localizer.AnnotationStrings.getString("SignatureIsNotValid") + ":\n- " + Localizer.AnnotationStrings.getString("InvalidSignatureContents") ; //$NON-NLS-1$ //$NON-NLS-2$
		}
	};
	
	public InvalidSignatureResult(Throwable e) {
		validity.setValidSignatureObject(false);
		validity.setTested(true);
		validity.setException(e, Localizer.AnnotationStrings.getString("InvalidSignatureContents")); //$NON-NLS-1$
	}
	
	@Override
	public SignatureValidity validate() {
		return validity;
	}

	@Override
	public SignatureValidity validateRange(byte[] rangeEnd, int singleRangeLen, int suffixLen) {
		return validity;
	}

	@Override
	public SignatureValidity validateCertificate() {
		return validity;
	}

	@Override
	public SignatureValidity validateTimestamp() {
		return validity;
	}

	@Override
	public Certificate[] getCertificateChain() {
		return null;
	}

}
