/*
 * Operations that each storage backend supplies: list a folder, fetch an entry into a local file,
 * upload a document as a new entry, and write a document back to its source (selectRoot). It also
 * covers creating folders, exposing the account store and hooks to prepare, release or delete an
 * entry. Failures surface as PDFException.
 */
package com.solvalio.pdfStudio.cloud;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ProgressDialog;

import java.io.File;
import java.util.List;

public interface StorageProvider {
	List<? extends XodoFile> listEntries(XodoFile folder, ProgressDialog pm) throws PDFException;
	File download(XodoFile entry, ProgressDialog pm) throws PDFException;
	XodoFile upload (PdfDocumentReader doc, XodoFile folder, ProgressDialog pm, String fileName) throws PDFException;
	void selectRoot(PdfDocumentReader doc, ProgressDialog pm) throws PDFException;
	void createFolder(XodoFile parent, String folderName) throws PDFException;
	boolean isLocal(XodoFile doc);
	CloudAccountStore getAccountStore();
	void prepareEntry(XodoFile doc) throws PDFException;
	void releaseEntry(XodoFile doc) throws PDFException;
	void deleteEntry(XodoFile doc) throws PDFException;
}
