package com.solvalio.pdfStudio.cloud;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.gui.MainWindowApi;

import java.io.File;
import java.util.List;

/**
 * OneDrive storage. This build has no OneDrive client: no account can sign in, so getInstance
 * reports that none is signed in and no host is reached.
 */
public class OneDriveProvider implements StorageProvider {
	private static OneDriveProvider instance = null;

	private final MainWindowApi parent;

	private OneDriveProvider(MainWindowApi parent) {
		this.parent = parent;
	}

	/**
	 * The signed-in provider; with no account signed in it fails.
	 */
	public static OneDriveProvider getInstance(MainWindowApi parent) throws PDFException {
		if (instance == null) {
			throw new PDFException("Not signed in to OneDrive"); //$NON-NLS-1$
		}
		return instance;
	}

	public static void signOut(boolean closeAll) {
		instance = null;
	}

	public String getUserName() {
		return ""; //$NON-NLS-1$
	}

	public XodoFile getRoot() throws PDFException {
		throw notSignedIn();
	}

	private static PDFException notSignedIn() {
		return new PDFException("Not signed in to OneDrive"); //$NON-NLS-1$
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
		return false;
	}

	@Override
	public CloudAccountStore getAccountStore() {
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
