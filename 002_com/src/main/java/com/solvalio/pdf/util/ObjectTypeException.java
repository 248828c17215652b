package com.solvalio.pdf.util;

import com.solvalio.pdf.PDFException;

/**
 * Thrown by a typed lookup when the object found is not of the requested type.
 */
public class ObjectTypeException extends PDFException {

	public ObjectTypeException(String message) {
		super(message);
	}
}
