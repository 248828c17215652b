package com.solvalio.codec;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads the bytes of a buffer (a mapped file, for example) from its position to its limit.
 */
public class ByteBufferStream extends InputStream {

	private final ByteBuffer buffer;

	public ByteBufferStream(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public int read() {
		return buffer.hasRemaining() ? buffer.get() & 0xFF : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		if (len == 0) {
			return 0;
		}
		if (!buffer.hasRemaining()) {
			return -1;
		}
		int n = Math.min(len, buffer.remaining());
		buffer.get(b, off, n);
		return n;
	}

	@Override
	public long skip(long n) {
		int skipped = (int) Math.max(0, Math.min(n, buffer.remaining()));
		buffer.position(buffer.position() + skipped);
		return skipped;
	}

	@Override
	public int available() {
		return buffer.remaining();
	}
}
