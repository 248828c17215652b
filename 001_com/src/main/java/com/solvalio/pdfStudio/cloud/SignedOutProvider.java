/*
 * Base of the cloud providers that cannot sign in. Each subclass passes its service name, and
 * every operation that would reach the host throws a PDFException naming that service. Calls that
 * need no host do nothing or answer false. The account store is still read from the main window's
 * preferences.
 */
package com.solvalio.pdfStudio.cloud;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.gui.MainWindowApi;

import java.io.File;
import java.util.List;

/**
 * A cloud storage this build has no client for: no account can sign in, so every call that would
 * reach the host fails with "Not signed in to" the service's name.
 */
public abstract class SignedOutProvider implements StorageProvider {
	private final MainWindowApi parent;
	private final String serviceName;

	protected SignedOutProvider(MainWindowApi parent, String serviceName) {
		this.parent = parent;
		this.serviceName = serviceName;
	}

	/**
	 * Static, so the subclasses' static getInstance methods can build the same message before any
	 * instance exists.
	 */
	static PDFException notSignedIn(String serviceName) {
		return new PDFException("Not signed in to " + serviceName); //$NON-NLS-1$
	}

	private PDFException notSignedIn() {
		return notSignedIn(serviceName);
	}

	public String getUserName() {
		// No account is signed in, so there is no user name to give.
		return ""; //$NON-NLS-1$
	}

	public XodoFile getRoot() throws PDFException {
		throw notSignedIn();
	}

	@Override
	public List<? extends XodoFile> listEntries(XodoFile folder, ProgressDialog pm) throws PDFException {
		throw notSignedIn();
	}

	@Override
	public File download(XodoFile entry, ProgressDialog pm) throws PDFException {
		throw notSignedIn();
	}

	@Override
	public XodoFile upload(PdfDocumentReader doc, XodoFile folder, ProgressDialog pm, String fileName) throws PDFException {
		throw notSignedIn();
	}

	@Override
	public void selectRoot(PdfDocumentReader doc, ProgressDialog pm) throws PDFException {
		throw notSignedIn();
	}

	@Override
	public void createFolder(XodoFile parent, String folderName) throws PDFException {
		throw notSignedIn();
	}

	@Override
	public boolean isLocal(XodoFile doc) {
		// No entry of these services is held on this computer.
		return false;
	}

	@Override
	public CloudAccountStore getAccountStore() {
		// This is the one call that reads elsewhere, from the main window's preferences, and it
		// raises no sign-in error.
		return parent.getPreferences().getStoredCredentials();
	}

	@Override
	public void prepareEntry(XodoFile doc) throws PDFException {
	}

	@Override
	public void releaseEntry(XodoFile doc) throws PDFException {
	}

	@Override
	public void deleteEntry(XodoFile doc) throws PDFException {
		throw notSignedIn();
	}
}
