package com.solvalio.pdf.support;

import java.io.InputStream;

/**
 * This class allows an underlying byte array to be wrapped as an input stream
 * and to read in a sub-range of it (saves having to copy it out)
 */
public class RangedByteInputStream extends InputStream {
	
	private int position;
	private int limit;
	private byte[] buffer;

	public RangedByteInputStream(byte[] buffer) {
		this.buffer = buffer;
		this.position = 0;
		this.limit = buffer.length;
	}

	/**
	 * end is exclusive and neither bound is checked against the buffer: setRange(2, 5) reads bytes
	 * 2, 3 and 4.
	 */
	public void setRange(int start, int end) {
		this.limit = end;
		this.position = start;
	}

	@Override
	public int read() {
		if (position < limit) {
			// Masked to 0..255 so a byte of 0xFF is not read as -1, end of stream.
			return buffer[position++] & 0xFF;
		}

		return -1;
	}

}
