/*
 * Stand-in for the install4j launcher API, which no registry serves. No installer applications
 * (such as the updater) are installed here, so launching one fails with an IOException.
 */
package com.install4j.api.launcher;

import java.io.IOException;

public class ApplicationLauncher {

	/**
	 * Told when the launched application asks this one to shut down and when it exits.
	 */
	public interface Callback {
		void exited(int exitValue);

		void prepareShutdown();
	}

	public static void launchApplication(String applicationId, String[] arguments, boolean blocking, Callback callback)
			throws IOException {
		throw new IOException("Installer application " + applicationId + " is not installed");
	}
}
