/*
 * Presents a ByteBuffer as an InputStream over its bytes from the current position to the limit,
 * with mark and reset recorded as buffer positions. The constructor slices, so reading advances
 * only the slice's own position and not that of the buffer passed in.
 */
package com.solvalio.font.truetype;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteBufferInputStream extends InputStream {
	public ByteBuffer buffer;
	private int markPosition = 0;

	public ByteBufferInputStream(ByteBuffer b) {
		buffer = b.slice();
	}

	@Override
	public int read() throws IOException {
		// Masks to 0–255 so that a 0xFF byte is not confused with the -1 end-of-stream value.
		if (buffer.remaining() > 0)
			return buffer.get() & 0xff;
		else
			return -1;
	}

	@Override
	public int available() throws IOException {
		return buffer.remaining();
	}

	/**
	 * readlimit is ignored; the mark stays usable for any distance because the whole buffer is
	 * kept.
	 */
	@Override
	public synchronized void mark(int readlimit) {
		markPosition = buffer.position();
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public int read(byte[] dest) throws IOException {
		return read(dest, 0, dest.length);
	}

	@Override
	public int read(byte[] dest, int off, int len) throws IOException {
		// A zero-length request returns 0 even at the end; -1 comes only when bytes were asked for
		// and none remain.
		int numToRead = Math.min(len, buffer.remaining());
		if (numToRead == 0 && len > 0)
			return -1;
		else {
			buffer.get(dest, off, numToRead);
			return numToRead;
		}
	}

	@Override
	public synchronized void reset() throws IOException {
		buffer.position(markPosition);
	}

	@Override
	public long skip(long n) throws IOException {
		// Skips no further than the remaining bytes and reports the count actually skipped.
		long lnret = Math.min(buffer.remaining(), n);

		buffer.position((int)(buffer.position() + lnret));

		return lnret;
	}
}
