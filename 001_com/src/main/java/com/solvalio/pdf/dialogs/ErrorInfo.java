/*
 * Holds a message fixed at construction and an optional throwable attached later; hasError reports
 * whether one was set.
 */
package com.solvalio.pdf.dialogs;

public class ErrorInfo {
	
	private Throwable error = null;
	private String message = null;
	
	public ErrorInfo (String message) {
		this.message = message;
	}
	
	public String getMessage () {
		return message;
	}

	public void setError(Throwable t) {
		error = t;		
	}
	
	public Throwable getError () {
		return error;
	}
	
	public boolean hasError () {
		if (error != null)
			return true;
		
		return false;
	}
}
