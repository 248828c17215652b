package com.solvalio.pdf.security;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * A CipherInputStream whose skip reads and discards the decrypted data in
 * chunks until the requested count is reached or the stream ends.
 */
public class CipherSkipStream extends CipherInputStream {
	private byte[] skipBuffer;

	/**
	 * Maximum number of bytes read per skip step
	 */
	private static final int SKIP_CHUNK_SIZE = 512;

	public CipherSkipStream(InputStream input, Cipher c) {
		super(input, c);
	}

	@Override
	public long skip(long skipCount) throws IOException {
		if (skipBuffer == null)
			skipBuffer = new byte[4096];

		long totalSkipped = 0;
		while (skipCount > 0) {
			// Each step reads at most SKIP_CHUNK_SIZE, so the int cast holds; for example,
			// skip(1300) reads 512, 512, then 276. It stops early at end of stream and returns the
			// smaller count.
			int read = super.read(skipBuffer, 0, (int) (skipCount > SKIP_CHUNK_SIZE ? SKIP_CHUNK_SIZE : skipCount));
			if (read > 0) {
				totalSkipped += read;
				skipCount -= read;
			} else {
				break;
			}
		}

		return totalSkipped;
	}
}
