package com.solvalio.rendering.layout;

import com.solvalio.rendering.errors.RecoverableRenderException;

/**
 * A layout failure that no second attempt gets past.
 */
public class FatalRenderException extends RecoverableRenderException {

	private static final long serialVersionUID = 1L;

	public FatalRenderException(String message, Throwable cause) {
		super(message, cause);
	}
}
