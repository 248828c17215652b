/*
 * Checked exception whose no-argument form carries a fixed default message. The other two
 * constructors pass on a message, and optionally a cause.
 */
package com.solvalio.word;

public class WordException extends Exception {
	private static final long serialVersionUID = 1L;

	public WordException() {
		super("Error Storing/Converting Word Document.");
	}
	
	public WordException(String msg) {
		super(msg);
	}
	public WordException(String message, Throwable cause) {
		super(message, cause);
	}
}
