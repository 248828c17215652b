package com.solvalio.pdf.source;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.buffer.MappedBuffer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class MappedFileSource extends DocumentSource2 {
	
	/**
	 * The original file.
	 */
	private File file;
	
	/**
	 * The data buffer
	 */
	private DataBuffer data;
	
	/**
	 * Build a MappedFileSource out of a file.
	 * 
	 * @param file
	 *            The file for the source.
	 * @throws PDFException
	 *             Thrown if the file is null or does not exist.
	 */
	public MappedFileSource(File file) throws PDFException {
		if (file == null) {
			throw new PDFException("File is null.");
		}

		this.file = file;
		// Existence is checked only here. A file removed later fails in getData with an
		// IOException.
		if (!this.file.exists()) {
			throw new PDFException("File does not exist: " + file.getName());
		}
	}

	/**
	 * Build a MappedFileSource out of a path to a file.
	 * 
	 * @param fileName
	 *            The path to the file for the source.
	 * @throws PDFException
	 *             Thrown if the file is null or does not exist.
	 */
	public MappedFileSource(String fileName) throws PDFException {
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
			return file.getCanonicalPath();
		} catch (IOException e) {
			// fall back to the absolute path
			return file.getAbsolutePath();
		}
	}

	@Override
	public boolean isSameSource(DataSource src) {
		if (src instanceof MappedFileSource) {
			// File.equals compares the paths as given, not their canonical forms. A relative and
			// an absolute path to one file are different sources.
			return ((MappedFileSource) src).file.equals(file);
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
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			try {
				// FileChannel.map rejects sizes above Integer.MAX_VALUE, so one mapping covers files
				// only up to that size.
				data = new MappedBuffer(raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, raf.length()));
			} finally {
				// Closing the file does not invalidate an established mapping, so the handle is
				// released as soon as the buffer exists.
				raf.close();
			}
		}
		
		return data;
	}

	/**
	 * Releases the mapped buffer so that the file can be replaced; the next getData maps it again.
	 */
	public void releaseMapping() {
		if (data != null) {
			data.release();
			data = null;
		}
	}

	@Override
	public void close() {
		releaseMapping();
	}
}
