package com.solvalio.pdfStudio.scan;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudioViewer.controller.MainFrame;
import com.solvalio.settings.ActionSettings;

import javax.swing.SwingUtilities;

/**
 * A stored SANE scan profile: scanning with it runs the SANE scan and opens the scanned pages as a
 * new document.
 */
public class DriverProfile extends ProfileItem {

	public DriverProfile(ActionSettings settings) {
		super(settings);
	}

	@Override
	public ActionSettings toSettings() {
		ActionSettings settings = new ActionSettings("DriverProfile"); //$NON-NLS-1$
		saveTo(settings);
		return settings;
	}

	/**
	 * Scans through SANE; a document the scan returns is opened in the window's current tab.
	 */
	public void runScan(final StudioApp host, final MainFrame frame) throws Exception {
		ScanController2 sc = new ScanController2(host, (StudioMenuBar) frame);
		final PdfDocumentReader scanDoc = sc.scan();
		if (scanDoc != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					host.newDocument(frame.getViewer(), scanDoc);
				}
			});
		}
	}
}
