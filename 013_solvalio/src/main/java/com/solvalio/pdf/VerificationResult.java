package com.solvalio.pdf;

import java.util.List;
import java.util.Vector;

/**
 * What the check of one digital signature found. A check that has not run is not processed;
 * each finding starts out good and is cleared by the verifier when it fails.
 */
public class VerificationResult {
	private boolean processed = false;
	private boolean valid = true;
	private boolean signatureMatches = true;
	private boolean chainValid = true;
	private boolean hasUncoveredBytes = false;
	private boolean keyUsageValid = true;
	private boolean timestamped = false;
	private boolean timestampChainValid = true;
	private boolean timestampDigestValid = true;
	private boolean timestampSignatureValid = true;
	private Throwable error;
	private String errorMessage;

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isSignatureMatches() {
		return signatureMatches;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void setSignatureMatches(boolean signatureMatches) {
		this.signatureMatches = signatureMatches;
	}

	public boolean isChainValid() {
		return chainValid;
	}

	public void setChainValid(boolean chainValid) {
		this.chainValid = chainValid;
	}

	/**
	 * Set when the signed byte ranges leave part of the file out.
	 */
	public void setHasUncoveredBytes(boolean hasUncoveredBytes) {
		this.hasUncoveredBytes = hasUncoveredBytes;
	}

	public void setKeyUsageValid(boolean keyUsageValid) {
		this.keyUsageValid = keyUsageValid;
	}

	public void setTimestamped(boolean timestamped) {
		this.timestamped = timestamped;
	}

	public void setTimestampChainValid(boolean timestampChainValid) {
		this.timestampChainValid = timestampChainValid;
	}

	public void setTimestampDigestValid(boolean timestampDigestValid) {
		this.timestampDigestValid = timestampDigestValid;
	}

	public void setTimestampSignatureValid(boolean timestampSignatureValid) {
		this.timestampSignatureValid = timestampSignatureValid;
	}

	/**
	 * Records an error; the first one recorded is kept.
	 */
	public void addError(Throwable error, String message) {
		if (this.error == null) {
			this.error = error;
			this.errorMessage = message;
		}
	}

	/**
	 * @return the parts of the signature the verifier cannot check; none by default.
	 */
	public List<String> getUnsupportedFeatures() {
		return new Vector<String>();
	}

	/**
	 * @return the first error met during the check, or null.
	 */
	public Throwable getError() {
		return error;
	}
}
