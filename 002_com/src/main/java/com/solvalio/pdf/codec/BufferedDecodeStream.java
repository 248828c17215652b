/*
 * Base for input streams that decode data in blocks: a subclass supplies fillBuffer, which writes
 * the next decoded bytes into the shared buffer and returns how many it wrote. Both read methods
 * hand out buffered bytes first and call fillBuffer again only once the buffer is used up. A fill
 * result of zero or less is taken as end of data.
 */
package com.solvalio.pdf.codec;

import java.io.IOException;
import java.io.InputStream;

public abstract class BufferedDecodeStream extends InputStream {
	/**
	 * Bytes from bufferPos up to bufferLen are still unread. bufferLen can hold -1 after the last
	 * fill, and bufferPos >= bufferLen then makes the next read ask fillBuffer again.
	 */
	protected byte[] buffer;
	protected int bufferPos;
	protected int bufferLen;
	protected InputStream source;
	protected static final int EOF = -1;

	protected BufferedDecodeStream(InputStream source, int size) {
		buffer = new byte[size];
		bufferPos = 0;
		bufferLen = 0;
		this.source = source;
	}

	protected BufferedDecodeStream(InputStream stream) {
		// Subclasses built through this constructor decode in blocks of 512 bytes.
		this(stream, 512);
	}

	protected abstract int fillBuffer(byte[] buf) throws IOException;

	@Override
	public int read() throws IOException {
		if (bufferPos >= bufferLen) {
			bufferLen = fillBuffer(buffer);
			bufferPos = 0;
		}
		if (bufferPos < bufferLen) {
			return buffer[bufferPos++] & 0xff;
		}
		return EOF;
	}

	@Override
	public int read(byte[] dest, int off, int len) throws IOException {
		// Unread buffered bytes go first, then whole refills. Example: with 100 bytes left, len
		// 600 and a fill of 512, it copies 100 and then 500, and leaves 12 bytes buffered at
		// bufferPos 500.
		int min, total = 0, destPos = off;
		if (bufferPos < bufferLen) {
			min = Math.min(len, bufferLen - bufferPos);
			System.arraycopy(buffer, bufferPos, dest, destPos, min);
			destPos += min;
			total = min;
			len -= min;
			bufferPos += min;
		}
		while (len > 0) {
			bufferLen = fillBuffer(buffer);
			bufferPos = 0;
			if (bufferLen <= 0) {
				// A short read returns what was copied so far; -1 comes only when nothing was
				// copied. A len of 0 returns 0 without filling.
				return total == 0 ? EOF : total;
			}
			min = Math.min(len, bufferLen);
			System.arraycopy(buffer, 0, dest, destPos, min);
			destPos += min;
			len -= min;
			total += min;
			bufferPos += min;
		}

		return total;
	}

	@Override
	public synchronized void reset() throws IOException {
		// The buffered decoded bytes are dropped so that no stale output is read after the source
		// moves back.
		bufferPos = 0;
		bufferLen = 0;
		source.reset();
	}

	@Override
	public synchronized void mark(int readAheadLimit) {
		source.mark(readAheadLimit);
	}

	/**
	 * Decoded bytes already buffered and the decoder's state are not kept at a mark, so a reset
	 * can't come back to it: marking is not offered, whatever the source allows.
	 */
	@Override
	public boolean markSupported() {
		return false;
	}
}
