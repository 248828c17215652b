package com.solvalio.notes.crypto;

import java.security.GeneralSecurityException;

/**
 * CipherStreams could not set up its cipher (no such algorithm or key derivation here).
 */
public class CipherException extends GeneralSecurityException {
	private static final long serialVersionUID = 1L;

	public CipherException(Throwable cause) {
		super(cause);
	}
}
