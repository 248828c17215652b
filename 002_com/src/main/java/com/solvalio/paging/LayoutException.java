/*
 * Exception raised by the paging code for layout failures, with or without a wrapped cause.
 */
package com.solvalio.paging;

import com.solvalio.word.WordException;

public class LayoutException extends WordException {

	private static final long serialVersion = 1L;

	public LayoutException(String message) {
		super(message);
	}

	public LayoutException(String message, Throwable cause) {
		super(message, cause);
	}
}
