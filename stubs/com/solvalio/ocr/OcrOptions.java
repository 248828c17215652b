/*
 * Stand-in for the options of the native OCR engine, which no registry serves: what the engine
 * does with text a page already holds invisibly (scanned pages OCRed before).
 */
package com.solvalio.ocr;

public class OcrOptions {

	private boolean discardInvText;

	public void setDiscardInvText(boolean discardInvText) {
		this.discardInvText = discardInvText;
	}

	/**
	 * @return true when a page with invisible text may be recognised: its old text is discarded
	 *         first.
	 */
	public boolean allowsInvisibleText() {
		return discardInvText;
	}
}
