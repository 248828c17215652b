package com.solvalio.pdfStudio.pub;

import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.Version;

import javax.swing.SwingUtilities;

/**
 * Starts the editor: the log first, then the application on the event thread.
 */
public class PDFStudio {

	public static final Version VERSION = new Version("2026.3.0"); //$NON-NLS-1$

	/**
	 * The build date (yyyyMMdd) and number of this version.
	 */
	public static final String m_BuildID = "20260301.1"; //$NON-NLS-1$

	public static void main(final String[] args) {
		final long startTime = System.currentTimeMillis();

		AppLog.logDir = AppSettings.settingsDir;
		AppLog.start();

		AppLog.log("Operating System " + Platform.getOperatingSystem()); //$NON-NLS-1$
		AppLog.log("Java Version " + Platform.getJavaVersion() + ", " + Platform.getJavaVendor() + ", " + Platform.getJavaArchitecture()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		AppLog.log("Northwind Editor Version " + VERSION + "." + m_BuildID); //$NON-NLS-1$ //$NON-NLS-2$


		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				new StudioApp(VERSION).startup(args, startTime);
			}
		});
	}
}
