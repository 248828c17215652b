package com.solvalio.converter;

/**
 * The edition lock of the export module. The editor hands it the edition its key check found (-1 for an
 * unregistered copy, the only one the tree's key check lets through), and the module keeps it;
 * nothing here accepts a key.
 */
public class ExporterLicense {

	private static int lock = -1;

	private ExporterLicense() {
	}

	public static void setLock(int edition) {
		lock = edition;
	}
}
