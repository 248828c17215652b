package com.solvalio.pdfStudio.m;

import com.solvalio.pdfStudio.gui.MainWindowApi;

/**
 * The helper service of a running application: made once at start-up for the application it
 * serves.
 */
public class HelperService {

	private final MainWindowApi app;

	public HelperService(MainWindowApi app) {
		this.app = app;
	}

	public MainWindowApi getApplication() {
		return app;
	}
}
