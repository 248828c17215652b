package com.solvalio.pdf.source;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.buffer.ByteArrayBuffer;
import com.solvalio.pdf.util.StreamUtil;

import java.io.File;
import java.io.IOException;

/**
 * The FileSource is a DataSource to load Pdf file data from a file.
 */
public class FileSource implements DataSource {
	/**
	 * The file this DataSource uses to get data from.
	 */
	private File file;

	/**
	 * The data for a file source.
	 */
	private DataBuffer data;

	/**
	 * Build a FileSource out of a file.
	 * 
	 * @param file
	 *            The file for the source.
	 * @throws PDFException
	 *             Thrown if the file is null or does not exist.
	 */
	public FileSource(File file) throws PDFException {
		if (file == null) {
			throw new PDFException("File is null.");
		}

		this.file = file;
		// Existence is checked only at construction. A file removed later fails in getData with an
		// IOException.
		if (!this.file.exists()) {
			throw new PDFException("File does not exist: " + file.getName());
		}
	}

	/**
	 * For a subclass that keeps its own file and data.
	 */
	protected FileSource() {
	}

	/**
	 * Build a FileSource out of a path to a file.
	 * 
	 * @param fileName
	 *            The path to the file for the source.
	 * @throws PDFException
	 *             Thrown if the file is null or does not exist.
	 */
	public FileSource(String fileName) throws PDFException {
		if (fileName == null) {
			throw new PDFException("File name is null.");
		}

		file = new File(fileName);

		if (!file.exists()) {
			throw new PDFException("File does not exist: " + fileName);
		}
	}

	/**
	 * Name of the file this DataSource uses.
	 * 
	 * @return Name of the file this DataSource uses.
	 */
	public String getName() {
		return file.getName();
	}

	/**
	 * Canonical path of the file this DataSource uses, or its absolute path if the canonical path cannot be
	 * determined.
	 * 
	 * @return Path of the file this DataSource uses.
	 */
	public String getPath() {
		try {
			// The canonical form resolves "." and ".." segments. The absolute path is used when
			// that resolution fails.
			return file.getCanonicalPath();
		} catch (IOException e) {
			// fall back to the absolute path
			return file.getAbsolutePath();
		}
	}

	@Override
	public boolean isSameSource(DataSource src) {
		if (src instanceof FileSource) {
			// File.equals compares the paths as given, so "a.pdf" and its absolute form count as
			// different sources.
			return ((FileSource) src).file.equals(file);
		}

		return false;
	}

	/**
	 * Returns the file object.
	 * 
	 * @return the file
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Get data from the file.
	 * 
	 * @return File data.
	 * @throws IOException
	 *             Exceptions may be thrown if the file cannot be read.
	 */
	public DataBuffer getData() throws IOException {
		if (data == null) {
			// The whole file is read into memory on the first call. Later calls return the same
			// buffer even if the file has since changed on disk.
			data = new ByteArrayBuffer(StreamUtil.readFile(file));
		}

		return data;
	}

	/**
	 * Release the file's data read into memory; a later getData reads the file again.
	 */
	public void close() {
		if (data != null) {
			data.release();
			data = null;
		}
	}
}
