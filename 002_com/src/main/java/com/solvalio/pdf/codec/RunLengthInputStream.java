package com.solvalio.pdf.codec;

import com.solvalio.pdf.PDFException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * RunLengthDecode: a length byte L from 0 to 127 is followed by L + 1 bytes to copy, one from 129
 * to 255 by one byte to repeat 257 - L times, and 128 ends the data. When keepEncoded is set, the
 * encoded bytes read so far are kept for getBytes, for inline images that are stored as read.
 */
public class RunLengthInputStream extends BufferedDecodeStream {
	private ByteArrayOutputStream encoded;
	private boolean ended;

	public RunLengthInputStream(InputStream stream, boolean keepEncoded) {
		super(stream, 128);
		if (keepEncoded) {
			encoded = new ByteArrayOutputStream();
		}
	}

	public static byte[] decode(byte[] data) throws PDFException {
		try {
			return new RunLengthInputStream(new ByteArrayInputStream(data), false).readAllBytes();
		} catch (IOException e) {
			throw new PDFException("Error decoding RunLength data: " + e.getMessage(), e);
		}
	}

	/**
	 * The encoded bytes read so far, end-of-data byte included; null unless keepEncoded was set.
	 */
	public byte[] getBytes() {
		return encoded == null ? null : encoded.toByteArray();
	}

	private int next() throws IOException {
		int c = source.read();
		if (c != -1 && encoded != null) {
			encoded.write(c);
		}
		return c;
	}

	@Override
	protected int fillBuffer(byte[] buf) throws IOException {
		if (ended) {
			return -1;
		}
		int length = next();
		if (length == -1 || length == 128) {
			ended = true;
			return -1;
		}
		if (length < 128) {
			int n = 0;
			while (n <= length) {
				int c = next();
				if (c == -1) {
					ended = true;
					break;
				}
				buf[n++] = (byte) c;
			}
			return n == 0 ? -1 : n;
		}
		int c = next();
		if (c == -1) {
			ended = true;
			return -1;
		}
		int count = 257 - length;
		for (int i = 0; i < count; i++) {
			buf[i] = (byte) c;
		}
		return count;
	}
}
