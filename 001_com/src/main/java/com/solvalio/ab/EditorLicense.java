package com.solvalio.ab;

/**
 * The edition lock of the preflight module. The editor hands it the edition its key check found
 * (-1 for an unregistered copy, the only one the tree's key check lets through), and the module
 * keeps it; nothing here accepts a key.
 */
public class EditorLicense {

	private static int lock = -1;

	private EditorLicense() {
	}

	public static void setLock(int edition) {
		lock = edition;
	}
}
