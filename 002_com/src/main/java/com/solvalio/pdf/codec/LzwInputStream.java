/*
 * Decodes LZW data as a stream, with the same code-by-code algorithm as LzwDecoder. Codes come
 * from source one byte at a time, and each decoded string is handed to BufferedDecodeStream
 * through fillBuffer. The table, the code width and the partly handed-out string are fields kept
 * between fillBuffer calls. Instances come only from create, which adds a predictor stage whenever
 * params is given.
 */
package com.solvalio.pdf.codec;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.io.IOException;
import java.io.InputStream;

public class LzwInputStream extends BufferedDecodeStream {
	private LzwEntry[] table = new LzwEntry[4097];
	private int earlyChange;
	private int bitCount;
	private int nextCode;
	private int codeSize;
	private int prevCode;
	private int firstChar;
	private boolean justCleared;
	private int bitBuffer;
	private int outLength;
	private byte[] outBuffer = new byte[4097];
	/**
	 * pendingBytes counts the bytes of the last decoded string not yet returned; outOffset is
	 * where they start in outBuffer.
	 */
	private int outOffset = -1;
	private int pendingBytes = 0;

	private LzwInputStream(InputStream stream, PdfDictionary params) throws PDFException {
		super(stream);
		for (int i = 0; i < table.length; i++) {
			table[i] = new LzwEntry();
		}
		// EarlyChange defaults to 1 when params does not set it.
		earlyChange = 1;
		if (params != null && params.get("EarlyChange") != null) {
			earlyChange = ColorUtil.toInt(params.get("EarlyChange"));
		}
		bitCount = 0;
		resetTable();
	}

	public static InputStream create(InputStream stream, PdfDictionary params) throws PDFException {
		LzwInputStream lzw = new LzwInputStream(stream, params);
		if (params != null) {
			// Whenever params is non-null the output is wrapped, with no check that a Predictor
			// key is present.
			return new PredictorInputStream(lzw, params);
		}
		return lzw;
	}

	@Override
	protected int fillBuffer(byte[] dest) throws IOException {
		int min;
		// A decoded string can be up to 4096 bytes, longer than the 512-byte buffer. Example:
		// outLength 700 returns 512 now, leaves pendingBytes 188 at outOffset 512, and returns
		// those 188 bytes on the next call. Draining them before decoding again keeps outBuffer
		// whole until it is used up.
		if (pendingBytes > 0) {
			min = Math.min(dest.length, pendingBytes);
			System.arraycopy(outBuffer, outOffset, dest, 0, min);
			pendingBytes -= min;
			outOffset += min;
			return min;
		}
		if (!decodeCode()) {
			// -1 tells BufferedDecodeStream that the data has ended.
			return -1;
		}

		min = Math.min(dest.length, outLength);
		System.arraycopy(outBuffer, 0, dest, 0, min);
		pendingBytes = outLength - min;
		outOffset = min;
		return min;
	}

	private boolean decodeCode() throws IOException {
		int code, entryLength;
		do {
			code = readCode();
			if (code == -1 || code == 257) {
				return false;
			}
			if (code == 256) {
				resetTable();
			}
		} while (code == 256);

		if (nextCode >= 4097) {
			throw new IOException("Bad LZW stream - expected clear-table code");
		}
		entryLength = outLength + 1;
		if (code < 256) {
			outBuffer[0] = (byte) code;
			outLength = 1;
		} else if (code < nextCode) {
			outLength = table[code].length;
			int idx = outLength - 1;
			int walk = code;
			for (; idx > 0; idx--) {
				outBuffer[idx] = (byte) table[walk].suffix;
				walk = table[walk].prefix;
			}
			outBuffer[0] = (byte) walk;
		} else if (code == nextCode) {
			// Here outBuffer must still hold the whole previous string, which fillBuffer ensures
			// by never decoding while bytes are pending.
			outBuffer[outLength] = (byte) firstChar;
			outLength++;
		} else {
			throw new IOException("Bad LZW stream - unexpected code");
		}
		firstChar = outBuffer[0];

		// The first code after a clear adds no table entry.
		if (justCleared) {
			justCleared = false;
		} else {
			table[nextCode].length = entryLength;
			table[nextCode].prefix = prevCode;
			table[nextCode].suffix = firstChar;
			++nextCode;
			// With EarlyChange 1 the code width grows from nextCode 511, 1023 or 2047 on.
			if (nextCode + earlyChange == 512) {
				codeSize = 10;
			} else if (nextCode + earlyChange == 1024) {
				codeSize = 11;
			} else if (nextCode + earlyChange == 2048) {
				codeSize = 12;
			}
		}
		prevCode = code;
		return true;
	}

	private void resetTable() {
		// Start after the two special-cases
		nextCode = 258;
		codeSize = 9;
		outLength = 0;
		justCleared = true;
	}

	private int readCode() throws IOException {
		int code;
		while (bitCount < codeSize) {
			int read;
			if ((read = source.read()) == -1) {
				return -1;
			}

			// Older bits move up; only the low bitCount bits are read, so bits shifted past them
			// do not matter.
			bitBuffer = (bitBuffer << 8) | (read & 0xff);
			bitCount += 8;
		}
		code = (bitBuffer >> (bitCount - codeSize)) & ((1 << codeSize) - 1);
		bitCount -= codeSize;
		return code;
	}

	private static class LzwEntry {
		public int length;
		public int prefix;
		public int suffix;
	}
}
