package com.solvalio.pdf.codec;

import com.solvalio.pdf.PDFException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ASCIIHexDecode: pairs of hex digits give one byte each, white space is skipped and '>' ends the
 * data. A last single digit is read as if followed by 0.
 */
public class AsciiHexInputStream extends BufferedDecodeStream {
	private boolean ended;

	public AsciiHexInputStream(InputStream stream) {
		super(stream);
	}

	public static byte[] decode(byte[] data) throws PDFException {
		try {
			return new AsciiHexInputStream(new ByteArrayInputStream(data)).readAllBytes();
		} catch (IOException e) {
			throw new PDFException("Error decoding ASCIIHex data: " + e.getMessage(), e);
		}
	}

	@Override
	protected int fillBuffer(byte[] buf) throws IOException {
		int len = 0;
		while (!ended && len < buf.length) {
			int high = nextDigit();
			if (high == -1) {
				break;
			}
			int low = nextDigit();
			buf[len++] = (byte) ((high << 4) | (low == -1 ? 0 : low));
		}
		return len == 0 ? -1 : len;
	}

	private int nextDigit() throws IOException {
		while (!ended) {
			int c = source.read();
			if (c == -1 || c == '>') {
				ended = true;
			} else if (Character.digit(c, 16) >= 0) {
				return Character.digit(c, 16);
			} else if (!Character.isWhitespace(c) && c != 0) {
				throw new IOException("Illegal character in ASCIIHex data: " + c);
			}
		}
		return -1;
	}
}
