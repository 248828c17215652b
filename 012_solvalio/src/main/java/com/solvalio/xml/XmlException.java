package com.solvalio.xml;

/**
 * Text that is not well-formed XML, met while parsing an {@link XmlElement}.
 */
public class XmlException extends RuntimeException {

	public XmlException(String message) {
		super(message);
	}

	public XmlException(String message, Throwable cause) {
		super(message, cause);
	}
}
