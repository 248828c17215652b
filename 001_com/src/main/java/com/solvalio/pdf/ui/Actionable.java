package com.solvalio.pdf.ui;

/**
 * A tool that does its work at once when chosen, instead of waiting for input on the page.
 */
public interface Actionable {

	/**
	 * True when the tool has something to act on now.
	 */
	boolean canPerform();

	void perform();
}
