package com.solvalio.notes;

/**
 * The edition lock of the viewer module. The editor hands it the edition its key check found (-1 for an
 * unregistered copy, the only one the tree's key check lets through), and the module keeps it;
 * nothing here accepts a key.
 */
public class ViewerLicense {

	private static int lock = -1;

	private ViewerLicense() {
	}

	public static void setLock(int edition) {
		lock = edition;
	}
}
