/*
 * Single-method callback that is handed a MacVerifier through handleResult.
 */
package com.solvalio.pdf.security;

public interface ValidationCallback {
	void handleResult(MacVerifier verifier);
}
