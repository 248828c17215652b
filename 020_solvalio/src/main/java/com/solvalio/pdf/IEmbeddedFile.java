package com.solvalio.pdf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * A file embedded in a PDF document: its name and the entries of its file specification, and
 * the file's own bytes. Description, relationship, checksum and dates are optional in a file
 * specification, so they default to null.
 */
public interface IEmbeddedFile {
	public String getFileName();

	/**
	 * Size of the file's bytes, after any stream filters are undone.
	 */
	public int getSize() throws IOException, PDFException;

	/**
	 * The file's bytes compressed with Flate, as written in an embedded file stream.
	 */
	public byte[] getDeflatedContents() throws IOException, PDFException;

	public InputStream getInputStream() throws PDFException, IOException;

	/**
	 * Writes the file's bytes to the given file on disk.
	 */
	public void saveFile(File file) throws IOException, PDFException;

	public default String getDescription() {
		return null;
	}

	/**
	 * The AFRelationship name, such as Source or Data.
	 */
	public default String getRelationship() {
		return null;
	}

	/**
	 * The 16-byte MD5 digest of the file's bytes.
	 */
	public default byte[] getCheckSum() throws IOException, PDFException {
		return null;
	}

	public default Date getModDate() {
		return null;
	}

	public default Date getCreationDate() {
		return null;
	}
}
