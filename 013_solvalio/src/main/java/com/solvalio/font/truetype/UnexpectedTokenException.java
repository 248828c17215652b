/*
 * Checked exception carrying a fixed message and no cause.
 */
package com.solvalio.font.truetype;

public class UnexpectedTokenException extends Exception {
	public UnexpectedTokenException () {
		super ("Unexpected Token Exception");
	}
}
