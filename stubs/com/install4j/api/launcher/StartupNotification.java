/*
 * Stand-in for the install4j launcher API, which no registry serves. Without the native launcher
 * no further start-up requests arrive, so registration is accepted and nothing is ever notified.
 */
package com.install4j.api.launcher;

public class StartupNotification {

	/**
	 * Receiver of start-up requests passed on by the launcher.
	 */
	public interface Listener {
	}

	private static Listener listener;
	private static boolean handleQuit = true;

	public static void registerStartupListener(Listener startupListener) {
		listener = startupListener;
	}

	public static void setHandleQuit(boolean handle) {
		handleQuit = handle;
	}
}
