package com.solvalio.mb.g.b;

import com.solvalio.pdfStudio.gui.MainWindowApi;

/**
 * The optimizer's link to the application that opens its dialogs: set once when the application
 * starts.
 */
public class OptimizeDialog {

	private static MainWindowApi application = null;

	private OptimizeDialog() {
	}

	public static void init(MainWindowApi app) {
		application = app;
	}

	public static MainWindowApi getApplication() {
		return application;
	}
}
