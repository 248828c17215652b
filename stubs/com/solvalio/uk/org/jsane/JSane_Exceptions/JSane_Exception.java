/*
 * Stand-in for the JSane SANE scanner client, which no registry serves: its exception type.
 */
package com.solvalio.uk.org.jsane.JSane_Exceptions;

public class JSane_Exception extends Exception {
	private static final long serialVersionUID = 1L;

	public JSane_Exception(String message) {
		super(message);
	}
}
