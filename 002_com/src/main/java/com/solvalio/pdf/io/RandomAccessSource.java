package com.solvalio.pdf.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * The bytes of a PDF file, read at any offset.
 */
public abstract class RandomAccessSource {

	/**
	 * The byte at the offset, 0 to 255, or -1 past the end.
	 */
	public abstract int readByte(int offset);

	public int getByte(int offset) {
		return readByte(offset);
	}

	/**
	 * The number of bytes.
	 */
	public abstract long length() throws IOException;

	/**
	 * Copies up to len bytes from the position into the array at off; returns how many were
	 * copied, or -1 when the position is at or past the end.
	 */
	public int read(long pos, byte[] b, int off, int len) throws IOException {
		if (pos >= length()) {
			return -1;
		}
		int n = (int) Math.min(len, length() - pos);
		for (int i = 0; i < n; i++) {
			b[off + i] = (byte) readByte((int) (pos + i));
		}
		return n;
	}

	/**
	 * Fills the array with the bytes from the offset on.
	 */
	public void readInto(byte[] dest, int offset) {
		for (int i = 0; i < dest.length; i++) {
			dest[i] = (byte) readByte(offset + i);
		}
	}

	/**
	 * The bytes from start to end, both included.
	 */
	public InputStream openStream(final long start, final long end) {
		return new InputStream() {
			private long position = start;

			@Override
			public int read() throws IOException {
				return position > end ? -1 : readByte((int) position++);
			}
		};
	}

	/**
	 * The offset of the first of the markers found at or after the offset, or -1 when there is
	 * none.
	 */
	public int findFirst(int offset, byte[][] markers) {
		for (int i = offset; readByte(i) != -1; i++) {
			for (byte[] marker : markers) {
				int j = 0;
				while (j < marker.length && readByte(i + j) == (marker[j] & 0xff)) {
					j++;
				}
				if (j == marker.length) {
					return i;
				}
			}
		}
		return -1;
	}
}
