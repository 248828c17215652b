package com.solvalio.rendering;

/**
 * Laying a document out on pages failed; the converter reports it as a failed conversion.
 */
public class RenderFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public RenderFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
