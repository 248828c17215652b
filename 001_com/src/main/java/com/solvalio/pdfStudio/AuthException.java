package com.solvalio.pdfStudio;

/**
 * A registration or activation that the licence service turned down; the message says why.
 */
public class AuthException extends Exception {

	public AuthException(String message) {
		super(message);
	}
}
