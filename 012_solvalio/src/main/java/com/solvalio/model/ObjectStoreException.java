package com.solvalio.model;

import com.solvalio.pdf.PDFException;

/**
 * An object store was asked for an object as a type it is not, or holds under another wrapper.
 */
public class ObjectStoreException extends PDFException {
	private static final long serialVersionUID = 1L;

	public ObjectStoreException(String message) {
		super(message);
	}
}
