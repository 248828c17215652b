package com.solvalio.pdf.io;

import com.solvalio.pdf.util.ByteBuilder;

import java.io.InputStream;

/**
 * A whole input kept in memory, so it can be read again from any offset.
 */
public class BufferedSource extends ByteBuilder {

	/**
	 * @return a stream over the bytes from the offset on; it supports mark and reset.
	 */
	public InputStream openStream(int offset) {
		return getInputStream(offset);
	}
}
