/*
 * Decodes a whole LZW-compressed byte array in one call. decode sets up the state, then calls
 * decodeCode once per code; each call pulls one variable-width code through readCode and readByte
 * and leaves the decoded string in outBuffer and outLength for decode to append. The string table,
 * the code width, the previous code and the bit buffer are fields shared by these calls, so one
 * instance runs one decode at a time. A Predictor other than 1 in params is applied afterwards to
 * the whole output.
 */
package com.solvalio.pdf.codec;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.io.ByteArrayOutputStream;

public class LzwDecoder {

	/**
	 * Each entry stores a string as its length, a prefix code and a last byte, and decodeCode
	 * rebuilds the string by walking the prefixes backwards.
	 */
	private LzwEntry[] table = new LzwEntry[4097];
	private byte[] input;
	private int inputPos;
	private int earlyChange;
	private int bitCount;
	private int nextCode;
	private int codeSize;
	private int prevCode;
	private int firstChar;
	private int outLength;
	private boolean justCleared;
	/**
	 * Still holds the previous string while the next code is decoded, which the case code ==
	 * nextCode depends on.
	 */
	private byte[] outBuffer = new byte[4097];
	private int bitBuffer;

	public LzwDecoder() {
		for (int i = 0; i < table.length; i++) {
			table[i] = new LzwEntry();
		}
	}

	public byte[] decode(byte[] input, PdfDictionary params) throws PDFException {
		this.input = input;

		earlyChange = 1;
		if (params != null && params.get("EarlyChange") != null) {
			earlyChange = ColorUtil.toInt(params.get("EarlyChange"));
		}
		bitCount = 0;

		inputPos = 0;

		resetTable();

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		while (decodeCode()) {
			stream.write(outBuffer, 0, outLength);
		}
		byte[] bytes = stream.toByteArray();

		if (params != null && params.get("Predictor") != null && ColorUtil.toInt(params.get("Predictor")) != 1) {
			bytes = new PredictorDecoder().decode(bytes, params);
		}

		return bytes;
	}

	private boolean decodeCode() throws PDFException {
		int code, entryLength;
		do {
			code = readCode();
			// readCode gives -1 when the input ends before a full code. 257 is the end-of-data
			// code.
			if (code == -1 || code == 257) {
				return false;
			}
			if (code == 256) {
				resetTable();
			}
		} while (code == 256);

		// Every slot up to 4096 is used, so the stream must send a clear code (256) before any
		// further code.
		if (nextCode >= 4097) {
			throw new PDFException("Bad LZW stream - expected clear-table code");
		}
		// The new entry is the previous string plus one byte, so its length comes from the
		// previous outLength.
		entryLength = outLength + 1;
		if (code < 256) {
			outBuffer[0] = (byte) code;
			outLength = 1;
		} else if (code < nextCode) {
			// Example: with table[300] = {3, 258, 'C'} and table[258] = {2, 'A', 'B'}, the loop
			// writes 'C' and then 'B' and ends with walk = 'A', giving "ABC".
			outLength = table[code].length;
			int idx = outLength - 1;
			int walk = code;
			for (; idx > 0; idx--) {
				outBuffer[idx] = (byte) table[walk].suffix;
				walk = table[walk].prefix;
			}
			outBuffer[0] = (byte) walk;
		} else if (code == nextCode) {
			outBuffer[outLength] = (byte) firstChar;
			outLength++;
		} else {
			throw new PDFException("Bad LZW stream - unexpected code");
		}
		firstChar = outBuffer[0];

		// Right after a clear there is no previous string to extend, so no entry is added.
		if (justCleared) {
			justCleared = false;
		} else {
			table[nextCode].length = entryLength;
			table[nextCode].prefix = prevCode;
			table[nextCode].suffix = firstChar;
			++nextCode;
			// With EarlyChange 1 the width grows when nextCode reaches 511, 1023 or 2047, one code
			// earlier than with EarlyChange 0.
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

	private int readCode() {
		int code;
		while (bitCount < codeSize) {
			int value;
			if ((value = readByte()) == -1) {
				return -1;
			}

			bitBuffer = (bitBuffer << 8) | (value & 0xff);
			bitCount += 8;
		}
		// Takes the top codeSize bits of the unread bits. Example: with codeSize 9, the bytes 0x80
		// 0x40 give bitBuffer 0x8040 and bitCount 16, so the code is (0x8040 >> 7) & 0x1FF = 256
		// and 7 bits stay unread.
		code = (bitBuffer >> (bitCount - codeSize)) & ((1 << codeSize) - 1);
		bitCount -= codeSize;

		return code;
	}

	private int readByte() {
		if (inputPos < input.length) {
			// Mask to an unsigned value so it cannot be taken for the -1 end marker
			return 0xff & input[inputPos++];
		}

		return -1;
	}

	private static class LzwEntry {
		public int length;
		public int prefix;
		public int suffix;
	}
}
