/*
 * Checked WordException subtype that the layout code throws, with or without a wrapped cause.
 */
package com.solvalio.layout2;

import com.solvalio.word.WordException;

public class LayoutException extends WordException {
	private static final long serialVersionUID = 1L;

	public LayoutException(String message, Throwable inner) {
		super(message, inner);
	}

	public LayoutException(String message) {
		super(message);
	}

}
