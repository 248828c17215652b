package com.solvalio.pdf.security;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.VerificationResult;
import com.solvalio.pdf.misc.LocalizedStrings;

import java.security.cert.Certificate;
import java.util.List;
import java.util.Vector;

/**
 * Reports a signature whose handler cannot be verified. The constructor builds a result that is
 * already marked processed and invalid and carries an error, and every interface method returns
 * that same result without doing any work.
 */
public class UnsupportedVerifier implements SignatureVerifier {

	private VerificationResult result;

	/**
	 * The description is "handler::subhandler", for example "A::B", or just the handler when
	 * subhandler is null.
	 */
	public UnsupportedVerifier(String handler, final String subhandler) {

		String h = handler;

		if (subhandler != null)
			h += "::" + subhandler;

		final String description = h;

		// The anonymous subclass builds a new one-entry list naming the handler on every call to
		// getUnsupportedFeatures.
		result = new VerificationResult() {
			@Override
			public List<String> getUnsupportedFeatures() {
				List<String> unsupported = new Vector<String>();
				unsupported.add(describeUnsupported(description));
				return unsupported;
			}
		};

		result.setProcessed(true);
		result.addError(new PDFException(LocalizedStrings.Strings.get("UnsupportedSignatureHandler") + "."), describeUnsupported(description));

		result.setValid(false);
	}

	private String describeUnsupported(final String description) {
		return LocalizedStrings.Strings.get("UnsupportedSignatureHandler") + ": " + description + ".";
	}

	@Override
	public VerificationResult getResult() {
		return result;
	}

	@Override
	public VerificationResult update(byte[] buf, int offset, int len) {
		return result;
	}

	@Override
	public VerificationResult finish() {
		return result;
	}

	@Override
	public VerificationResult verify() {
		return result;
	}

	@Override
	public Certificate[] getCertificates() {
		// No signature data is ever parsed, so there are no certificates to return.
		return null;
	}
}
