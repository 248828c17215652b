package com.solvalio.layout;

import com.solvalio.word.WordException;

/**
 * A box that can't be measured, laid out or painted. Extends WordException, so handlers for that
 * type also catch box failures.
 */
public class BoxException extends WordException {
	private static final long serialVersionUID = 1L;

	public BoxException(String msg) {
		super(msg);
	}
}
