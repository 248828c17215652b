package com.solvalio.pdfStudio.cloud;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.gui.MainWindowApi;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The account's file storage (Xodo files). This build has no client for it: no account can sign
 * in, so getInstance reports that none is signed in and no host is reached.
 */
public class XodoFileProvider extends SignedOutProvider {
	private static XodoFileProvider instance = null;

	/**
	 * The files downloaded in this session, by their cache key. Nothing is downloaded while no
	 * account is signed in, so it stays empty.
	 */
	private static final Map<String, File> cachedFiles = new HashMap<String, File>();

	private XodoFileProvider(MainWindowApi parent) {
		super(parent, "Xodo Files"); //$NON-NLS-1$
	}

	/**
	 * The signed-in provider; with no account signed in it fails.
	 */
	public static XodoFileProvider getInstance(MainWindowApi parent) throws PDFException {
		if (instance == null) {
			throw notSignedIn("Xodo Files"); //$NON-NLS-1$
		}
		return instance;
	}

	public static Map<String, File> getCachedFiles() {
		return cachedFiles;
	}

	public static void signOut() {
		instance = null;
	}
}
