package com.solvalio.pdf.javascript;

/**
 * Told when JavaScript is switched on or off for a document.
 */
public interface IJavaScriptListener {
	public void javaScriptEnabled(boolean enabled);
}
