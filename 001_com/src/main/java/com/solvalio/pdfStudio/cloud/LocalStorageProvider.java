/*
 * Storage provider for the local file system, kept as one lazily created instance. Listing and
 * fetching are handed to the LocalEntry passed in. upload, selectRoot and createFolder work on
 * File paths built from an entry's path. IO failures become PDFException. There is no account
 * store, and prepareEntry, releaseEntry and deleteEntry do nothing.
 */
package com.solvalio.pdfStudio.cloud;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class LocalStorageProvider implements StorageProvider {
	private static LocalStorageProvider instance = null;
	
	private LocalStorageProvider() {
	}
	
	public static LocalStorageProvider getInstance() throws Exception {
		if (instance == null)
			instance = new LocalStorageProvider();
		
		return instance;
	}

	@Override
	public List<? extends XodoFile> listEntries(XodoFile folder,
			ProgressDialog pm) throws PDFException {
		// The folder must be a LocalEntry; it is cast and also passed as the argument.
		return ((LocalEntry) folder).listChildren(folder, pm);
	}

	@Override
	public File download(XodoFile entry, ProgressDialog pm) throws PDFException {
		return ((LocalEntry) entry).download(entry, pm);
	}

	@Override
	public XodoFile upload(PdfDocumentReader doc, XodoFile folder, ProgressDialog pm, String fileName) throws PDFException {
		try {
			// Saves the document as fileName inside the folder's path and returns a LocalEntry for
			// the new file.
			File f = new File (folder.getPath(), fileName);
			doc.saveToFile(f.getAbsolutePath());
			return new LocalEntry(f);
		} catch (IOException ioe) {
			throw new PDFException (ioe.getMessage(), ioe);
		}		
	}

	@Override
	public void selectRoot(PdfDocumentReader doc, ProgressDialog pm) throws PDFException {
		try {
			// Saves the document back to the path of its own data source.
			doc.saveToFile (doc.getDataSource().getPath());
		} catch (IOException ioe) {
			throw new PDFException (ioe.getMessage(), ioe);
		}		
	}

	@Override
	public void createFolder(XodoFile parent, String folderName) throws PDFException {
		File f = new File (parent.getPath(), folderName);
		// mkdir returns false when the folder already exists or its parent is missing, and both
		// cases are reported as PDFException.
		if (!f.mkdir()) {
			String msg = "Could not create folder " + f.getAbsolutePath();
			throw new PDFException (msg, new IOException (msg));
		}
	}

	@Override
	public boolean isLocal(XodoFile doc) {
		return true;
	}

	@Override
	public CloudAccountStore getAccountStore() {
		return null;
	}

	@Override
	public void prepareEntry(XodoFile doc) throws PDFException {
	}

	@Override
	public void releaseEntry(XodoFile doc) throws PDFException {
	}

	@Override
	public void deleteEntry(XodoFile doc) throws PDFException {
	}
}
