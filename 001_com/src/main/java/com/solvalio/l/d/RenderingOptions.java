package com.solvalio.l.d;

/**
 * Whether the page renderer draws pages; the editor turns it on when it starts.
 */
public class RenderingOptions {

	private static boolean enabled = false;

	private RenderingOptions() {
	}

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
