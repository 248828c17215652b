package com.solvalio.system;

import com.solvalio.pdf.dialogs.Platform;

/**
 * The log of the editor's settings tools, and whether they read the English copies of the bundled
 * settings files.
 */
public class Logger {

	private Logger() {
	}

	/**
	 * @return true when the program runs with its default (English) texts, so the English copies
	 *         of the bundled files are read.
	 */
	public static boolean useEnglishResources() {
		return Platform.useDefaultBundles();
	}

	public static void log(Throwable t) {
		com.solvalio.logging.Logger.log(t);
	}
}
