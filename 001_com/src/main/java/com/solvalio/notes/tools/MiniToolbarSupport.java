package com.solvalio.notes.tools;

/**
 * Whether the window shows the mini toolbar with the properties of the selected annotation; the
 * document windows turn it on when they create their properties panel.
 */
public class MiniToolbarSupport {

	private static boolean active;

	public static void setActive(boolean active) {
		MiniToolbarSupport.active = active;
	}

	public static boolean isActive() {
		return active;
	}
}
