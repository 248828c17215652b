/*
 * Serves a File as a PDF DataSource. The name is the file's base name with ".pdf" added, the path
 * is the absolute path, and the data is read through FileSource.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.source.DataBuffer;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdf.source.FileSource;

import java.io.File;
import java.io.IOException;

public class PdfFileSource implements DataSource {
	private File file;

	public PdfFileSource(File file) {
		this.file = file;
	}

	@Override
	public boolean isSameSource(DataSource source) {
		// Sameness is by identity only: two instances over the same file count as different
		// sources.
		if (source == this) {
			return true;
		}
		return false;
	}

	@Override
	public String getName() {
		return FileDialogUtils.getBaseName(file, false) + ".pdf";
	}

	@Override
	public String getPath() {
		return file.getAbsolutePath();
	}

	/**
	 * The file's bytes; a file that does not exist (yet) fails here.
	 */
	@Override
	public DataBuffer getData() throws IOException {
		try {
			return new FileSource(file).getData();
		} catch (PDFException e) {
			// Keeps the message and the cause, so callers only need to handle IOException.
			throw new IOException(e.getMessage(), e);
		}
	}

	public File getFile() {
		return file;
	}
}
