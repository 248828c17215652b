/*
 * Layout error for this package, built on WordException, carrying a message and optionally a
 * cause.
 */
package com.solvalio.layout;

import com.solvalio.word.WordException;

public class LayoutException extends WordException {
	private static final long serialVersionUID = 1L;

	public LayoutException(String msg) {
		super(msg);
	}
	
	public LayoutException(String msg, Throwable e) {
		super(msg, e);	
	}
}
