package com.solvalio.pdfStudio.cloud;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.gui.MainWindowApi;

/**
 * Dropbox storage. This build has no Dropbox client: no account can sign in, so getInstance
 * reports that none is signed in and no host is reached.
 */
public class DropboxProvider extends SignedOutProvider {
	private static DropboxProvider instance = null;

	private DropboxProvider(MainWindowApi parent) {
		super(parent, "Dropbox"); //$NON-NLS-1$
	}

	/**
	 * The signed-in provider; with no account signed in it fails.
	 */
	public static DropboxProvider getInstance(MainWindowApi parent) throws PDFException {
		if (instance == null) {
			throw notSignedIn("Dropbox"); //$NON-NLS-1$
		}
		return instance;
	}

	public static void signOut() {
		instance = null;
	}
}
