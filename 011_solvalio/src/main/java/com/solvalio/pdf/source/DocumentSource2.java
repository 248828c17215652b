package com.solvalio.pdf.source;

import com.solvalio.pdf.PDFException;

import java.io.File;

/**
 * The file source under the name the editor's open, export and action wizard code use: a
 * DataSource that reads a PDF file. Test for FileSource to find any document read from a file.
 */
public class DocumentSource2 extends FileSource {

	/**
	 * For a subclass that keeps its own file and data.
	 */
	protected DocumentSource2() {
	}

	public DocumentSource2(File file) throws PDFException {
		super(file);
	}

	public DocumentSource2(String fileName) throws PDFException {
		super(fileName);
	}
}
