/*
 * Signals a styles part that is absent or fails to parse; WordDocument raises it while loading.
 */
package com.solvalio.docx.model;

import com.solvalio.word.WordException;

public class StylesException extends WordException {
	private static final long serialVersionUID = 1L;
	
	public StylesException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public StylesException(String message) {
		super(message);
	}
}
