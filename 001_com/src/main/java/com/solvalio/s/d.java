package com.solvalio.s;

/**
 * The licence state of the program's libraries as the settings read it. The tree holds no key
 * scheme and accepts no key, so no edition is unlocked: the edition bits are always 0 and the copy
 * runs unregistered.
 */
public class d {

	private d() {
	}

	/** The edition bits of the accepted key: none. */
	public static int s() {
		return 0;
	}

	/** The edition was set by an accepted key: never. */
	public static boolean u() {
		return false;
	}
}
