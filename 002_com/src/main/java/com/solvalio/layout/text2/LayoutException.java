package com.solvalio.layout.text2;

import com.solvalio.paging.text.TextLayoutException;

/**
 *	Thrown when text cannot be measured into lines.
 */
public class LayoutException extends TextLayoutException {
	/**
	 * Kept fixed so that serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 1;

	
	public LayoutException(String message, Throwable cause) {
		super(message, cause);
	}
	
	
	public LayoutException(String message) {
		super(message);
	}
	
	
}
