package com.solvalio.pdfStudio.gui;

/**
 * Purchases through an app store. This copy is not installed from a store and sees no store
 * purchase, so it is licensed only through its own registration.
 */
public class StoreSupport {

	private StoreSupport() {
	}

	public static boolean isWindowsStore() {
		return false;
	}
}
