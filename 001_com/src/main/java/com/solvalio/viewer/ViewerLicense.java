package com.solvalio.viewer;

/**
 * The licence state of the viewer, as the viewer's key checks set it: -1 (the state a copy
 * without an accepted key keeps) until a key is accepted.
 */
public class ViewerLicense {

	private static int state = -1;

	private ViewerLicense() {
	}

	public static void setState(int newState) {
		state = newState;
	}

	/**
	 * Sets the state a key check of the editor bean found (-1 while no key is accepted).
	 */
	public static void setKeyState(int keyState) {
		setState(keyState);
	}
}
