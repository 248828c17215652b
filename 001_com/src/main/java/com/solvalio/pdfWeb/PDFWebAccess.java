package com.solvalio.pdfWeb;

/**
 * The edition lock of the web (SVG) module. The editor hands it the edition its key check found (-1 for an
 * unregistered copy, the only one the tree's key check lets through), and the module keeps it;
 * nothing here accepts a key.
 */
public class PDFWebAccess {

	private static int lock = -1;

	private PDFWebAccess() {
	}

	public static void setLock(int edition) {
		lock = edition;
	}
}
