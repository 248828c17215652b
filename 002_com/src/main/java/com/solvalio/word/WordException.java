package com.solvalio.word;

/**
 * WordException represents an exception that occurred while converting Word
 * documents to PDF documents
 */
public class WordException extends Exception {

	/**
	 * Initialize a generic WordException.
	 */
	public WordException() {
		// Fixed message used when no detail is given.
		super("Error Storing/Converting Word Document.");
	}

	/**
	 * Initialize a new WordException with an explicit message
	 * @param message The exception message
	 */
	public WordException(String message) {
		super(message);
	}
	
	/**
	 * Initialize a new WordException with an explicit message and underlying Throwable
	 * @param message The exception message
	 * @param cause Another underlying exception
	 */	
	public WordException(String message, Throwable cause) {
		// Keeps the cause so its stack trace stays attached; load uses this form.
		super(message, cause);
	}

}
