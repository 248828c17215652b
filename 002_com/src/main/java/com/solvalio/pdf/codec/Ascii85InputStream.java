package com.solvalio.pdf.codec;

import com.solvalio.pdf.PDFException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * ASCII85Decode: each group of five characters from '!' to 'u' is a base-85 number giving four
 * bytes, and 'z' stands for four zero bytes. White space is skipped and "~>" ends the data. A
 * last group of n characters (2 to 4) gives n - 1 bytes.
 */
public class Ascii85InputStream extends BufferedDecodeStream {
	private boolean ended;

	public Ascii85InputStream(java.io.InputStream stream) {
		super(stream);
	}

	/**
	 * Decodes a whole array; the stream given to the constructor is not used.
	 */
	public byte[] decode(byte[] data) throws PDFException {
		source = new ByteArrayInputStream(data);
		ended = false;
		try {
			return readAllBytes();
		} catch (IOException e) {
			throw new PDFException("Error decoding ASCII85 data: " + e.getMessage(), e);
		}
	}

	@Override
	protected int fillBuffer(byte[] buf) throws IOException {
		int len = 0;
		int[] group = new int[5];
		while (!ended && len + 4 <= buf.length) {
			int count = 0;
			while (count < 5) {
				int c = source.read();
				if (c == -1 || c == '~') {
					ended = true;
					break;
				}
				if (c == 'z' && count == 0) {
					group = new int[5];
					count = 5;
					break;
				}
				if (c < '!' || c > 'u') {
					// white space and other characters outside the alphabet are skipped
					continue;
				}
				group[count++] = c - '!';
			}
			if (count == 0) {
				break;
			}
			if (count == 1) {
				throw new IOException("Incomplete ASCII85 group");
			}
			for (int i = count; i < 5; i++) {
				group[i] = 84;
			}
			long value = 0;
			for (int i = 0; i < 5; i++) {
				value = value * 85 + group[i];
			}
			for (int i = 0; i < count - 1; i++) {
				buf[len++] = (byte) (value >> (24 - 8 * i));
			}
		}
		return len == 0 ? -1 : len;
	}
}
