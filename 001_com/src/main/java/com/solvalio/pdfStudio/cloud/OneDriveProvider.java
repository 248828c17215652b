package com.solvalio.pdfStudio.cloud;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.gui.MainWindowApi;

/**
 * OneDrive storage. This build has no OneDrive client: no account can sign in, so getInstance
 * reports that none is signed in and no host is reached.
 */
public class OneDriveProvider extends SignedOutProvider {
	private static OneDriveProvider instance = null;

	private OneDriveProvider(MainWindowApi parent) {
		super(parent, "OneDrive"); //$NON-NLS-1$
	}

	/**
	 * The signed-in provider; with no account signed in it fails.
	 */
	public static OneDriveProvider getInstance(MainWindowApi parent) throws PDFException {
		if (instance == null) {
			throw notSignedIn("OneDrive"); //$NON-NLS-1$
		}
		return instance;
	}

	public static void signOut(boolean closeAll) {
		instance = null;
	}
}
