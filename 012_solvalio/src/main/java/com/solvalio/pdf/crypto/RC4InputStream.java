package com.solvalio.pdf.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream through RC4 with the first keyLength bytes of key. RC4 is symmetric, so the
 * same stream encrypts plain data and decrypts encrypted data.
 */
public class RC4InputStream extends FilterInputStream {

	private final RC4Engine engine;

	public RC4InputStream(InputStream in, byte[] key, int keyLength) {
		super(in);
		engine = new RC4Engine(key, 0, keyLength);
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		if (b < 0) {
			return b;
		}
		byte[] one = new byte[] { (byte) b };
		engine.process(one, one);
		return one[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		if (n > 0) {
			engine.process(b, off, n, b, off);
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		// The keystream must advance over skipped bytes, so they are read and dropped.
		if (n <= 0) {
			return 0;
		}
		byte[] buf = new byte[(int) Math.min(n, 4096)];
		long left = n;
		while (left > 0) {
			int r = read(buf, 0, (int) Math.min(left, buf.length));
			if (r < 0) {
				break;
			}
			left -= r;
		}
		return n - left;
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}
