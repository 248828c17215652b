/*
 * Stand-in for the PDFNet conversion SDK, which no registry serves. A document can be created and
 * closed, but every operation that needs the SDK fails with PDFNetException.
 */
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.pdftron.sdf.SDFDoc;

import java.io.InputStream;

public class PDFDoc {
	private final ViewPrefs viewPrefs = new ViewPrefs();

	public PDFDoc() {
	}

	public PDFDoc(String path) {
	}

	public PDFDoc(InputStream in) {
	}

	public ViewPrefs getViewPrefs() {
		return viewPrefs;
	}

	public boolean initStdSecurityHandler(String password) throws PDFNetException {
		throw new PDFNetException(PDFNet.NOT_AVAILABLE);
	}

	public void appendTextDiff(PDFDoc first, PDFDoc second, TextDiffOptions options) throws PDFNetException {
		throw new PDFNetException(PDFNet.NOT_AVAILABLE);
	}

	public void save(String path, SDFDoc.SaveMode mode, Object progress) throws PDFNetException {
		throw new PDFNetException(PDFNet.NOT_AVAILABLE);
	}

	public void close() {
	}

	/**
	 * Viewer preferences of the document.
	 */
	public static class ViewPrefs {
		private int layoutMode;

		public void setLayoutMode(int layoutMode) {
			this.layoutMode = layoutMode;
		}
	}
}
