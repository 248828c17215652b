package com.solvalio.pdfStudio.certificate;

import com.solvalio.pdf.dialogs.PlaybackControl;
import com.solvalio.pdfStudio.gui.MainWindowApi;

/**
 * Shows the status text of annotation, page and form handling on the application's status bar.
 */
public class StatusUpdater implements PlaybackControl {

	private final MainWindowApi app;

	public StatusUpdater(MainWindowApi app) {
		this.app = app;
	}

	@Override
	public void showStatus(String strStatus) {
		app.setStatusText(strStatus);
	}
}
