package com.solvalio.pdfStudio.gui;

/**
 * The store receipt check of the Mac App Store build. The tree holds no receipt verifier, so no
 * receipt is valid and the program runs as an unregistered copy.
 */
public class ReceiptVerifierJNI {

	private ReceiptVerifierJNI() {
	}

	public static boolean isValid() {
		return false;
	}
}
