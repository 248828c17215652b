package com.solvalio.paging.text;

import com.solvalio.word.WordException;

/**
 * Text that cannot be laid out into lines.
 */
public class TextLayoutException extends WordException {
	private static final long serialVersionUID = 1L;

	public TextLayoutException(String message) {
		super(message);
	}

	public TextLayoutException(String message, Throwable cause) {
		super(message, cause);
	}
}
