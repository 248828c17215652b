/*
 * WordException raised when the styles part can't be parsed; DocxDocument rethrows it inside
 * POIXMLException.
 */
package com.solvalio.docx.parts;

import com.solvalio.word.WordException;

public class StylesException extends WordException {

	private static final long	serialVersionUID	= 1L;

	public StylesException(String message, Throwable cause) {
		super(message, cause);
	}

	public StylesException(String message) {
		super(message);
	}

}
