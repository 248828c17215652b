package com.solvalio.pdf.io;

import java.io.IOException;

/**
 * Random access to the bytes of a document source by absolute offset.
 */
public interface DataSource {
	/**
	 * The byte at offset, or -1 past the end.
	 */
	public int readByte(long offset) throws IOException;

	/**
	 * Reads up to length bytes at offset into data from off; returns the count read, -1 past the end.
	 */
	public int readAt(long offset, byte[] data, int off, int length) throws IOException;
}
