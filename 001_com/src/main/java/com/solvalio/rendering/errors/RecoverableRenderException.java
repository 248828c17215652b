package com.solvalio.rendering.errors;

/**
 * A layout failure the converter may get past by laying the document out once more in its fallback
 * mode.
 */
public class RecoverableRenderException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RecoverableRenderException(String message, Throwable cause) {
		super(message, cause);
	}
}
