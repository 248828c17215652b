package com.solvalio.pdfStudio.cloud;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.gui.MainWindowApi;

/**
 * Google Drive storage. This build has no Google Drive client: no account can sign in, so getInstance
 * reports that none is signed in and no host is reached.
 */
public class GoogleDriveProvider extends SignedOutProvider {
	private static GoogleDriveProvider instance = null;

	private GoogleDriveProvider(MainWindowApi parent) {
		super(parent, "Google Drive"); //$NON-NLS-1$
	}

	/**
	 * The signed-in provider; with no account signed in it fails.
	 */
	public static GoogleDriveProvider getInstance(MainWindowApi parent) throws PDFException {
		if (instance == null) {
			throw notSignedIn("Google Drive"); //$NON-NLS-1$
		}
		return instance;
	}

	public static void signOut() {
		instance = null;
	}
}
