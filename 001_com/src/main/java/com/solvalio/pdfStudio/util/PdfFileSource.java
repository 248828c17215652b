package com.solvalio.pdfStudio.util;

import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.sources.ContentWriter;
import com.solvalio.pdf.sources.DocumentSource;

import java.io.File;

public class PdfFileSource implements DocumentSource {
	private File file;

	public PdfFileSource(File file) {
		this.file = file;
	}

	@Override
	public boolean isSameSource(DocumentSource source) {
		// Compares identity only, so two sources wrapping the same file are not the same source.
		if (source == this) {
			return true;
		}
		return false;
	}

	@Override
	public String getDisplayName() {
		// The display name always ends in ".pdf", whatever the file's actual extension.
		return FileDialogUtils.getBaseName(file, false) + ".pdf";
	}

	@Override
	public String getPath() {
		return file.getAbsolutePath();
	}

	@Override
	public ContentWriter getContentWriter() {
		return null;
	}

	public File getFile() {
		return file;
	}
}
