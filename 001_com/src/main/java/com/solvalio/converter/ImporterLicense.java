package com.solvalio.converter;

/**
 * The edition lock of the import module. The editor hands it the edition its key check found (-1 for an
 * unregistered copy, the only one the tree's key check lets through), and the module keeps it;
 * nothing here accepts a key.
 */
public class ImporterLicense {

	private static int lock = -1;

	private ImporterLicense() {
	}

	public static void setLock(int edition) {
		lock = edition;
	}
}
