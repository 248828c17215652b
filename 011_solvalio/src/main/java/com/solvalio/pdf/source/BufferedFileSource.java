package com.solvalio.pdf.source;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.buffer.FileBuffer;

import java.io.File;
import java.io.IOException;

/**
 * Reads through a FileBuffer over the file instead of the in-memory copy that FileSource builds.
 */
public class BufferedFileSource extends FileSource {

	/**
	 * The data for a buffered file source.
	 */
	private FileBuffer data = null;
	
	/**
	 * Set to true to enable buffer read ahead.
	 */
	private boolean readAhead = false;

	/**
	 * Build a cached Pdf file source out of a file.
	 * 
	 * @param file
	 *            The file for the source.
	 * @throws PDFException
	 *             Thrown if the file is null or does not exist.
	 */
	public BufferedFileSource(File file) throws PDFException {
		super(file);
	}

	/**
	 * Build a cached Pdf file source from the path to a file.
	 * 
	 * @param fileName
	 *            The path to the file for the source.
	 * @throws PDFException
	 *             Thrown if the file is null or does not exist.
	 */
	public BufferedFileSource(String fileName) throws PDFException {
		super(fileName);
	}
	
	/**
	 * Build a cached Pdf file source from the path to a file with option to perform read-ahead caching.
	 * 
	 * @param fileName
	 *            The path to the file to load.
	 * @param readAhead
	 *            Set to true to enable read ahead.
	 * @throws PDFException
	 */
	public BufferedFileSource(String fileName, boolean readAhead) throws PDFException {
		super(fileName);
		// readAhead is read only when the buffer is first built, in getData.
		this.readAhead = readAhead;
	}
	
	/**
	 * Build a cached Pdf file source from a file with option to perform read-ahead caching.
	 * 
	 * @param file
	 *            A File object representing the path to the file to load.
	 * @param readAhead
	 *            Set to true to enable read ahead.
	 * @throws PDFException
	 */
	public BufferedFileSource(File file, boolean readAhead) throws PDFException {
		super(file);
		this.readAhead = readAhead;
	}

	/**
	 * Get data from the file.
	 * 
	 * @return Buffered file data.
	 * @throws IOException
	 *             Exceptions may be thrown if the file cannot be read.
	 */
	@Override
	public synchronized DataBuffer getData() throws IOException {
		// Synchronized so that concurrent first calls create exactly one FileBuffer. This field is
		// separate from FileSource's field, so the parent's in-memory buffer is never filled.
		if (data == null) {
			data = new FileBuffer(getFile(), readAhead);
		}

		return data;
	}

	/**
	 * Closes the file handle so that the file can be replaced; the next read opens it again.
	 */
	public synchronized void release() {
		if (data != null) {
			data.release();
		}
	}
}
