package com.solvalio.render.font.encoding;

import com.solvalio.graphics.font.encoding.Encoding;

import java.util.Vector;

/**
 * Puts text into the WinAnsiEncoding codes that the fonts a document adds are written with.
 */
public class FontRegistry {
	private static final FontRegistry INSTANCE = new FontRegistry();

	private final Encoding encoding = Encoding.forName("WinAnsiEncoding"); //$NON-NLS-1$

	private FontRegistry() {
	}

	public static FontRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * The codes of the text, one byte per character. A character with no code makes the result
	 * null when strict, else it is left out.
	 */
	public byte[] encode(String text, boolean strict) {
		String codes = encoding.encode(text, strict);
		return codes == null ? null : toBytes(codes);
	}

	/**
	 * The text as FontRuns in order: runs of characters with codes (kind 0) and runs of
	 * characters without (kind 1), each run one byte per character.
	 */
	public Vector<FontRun> split(String text) {
		Vector<FontRun> runs = new Vector<FontRun>();
		int start = 0;
		while (start < text.length()) {
			boolean coded = encoding.encode(text.substring(start, start + 1), true) != null;
			int end = start + 1;
			while (end < text.length() && (encoding.encode(text.substring(end, end + 1), true) != null) == coded) {
				end++;
			}
			String part = text.substring(start, end);
			runs.add(new FontRun(coded ? 0 : 1, toBytes(coded ? encoding.encode(part, true) : part)));
			start = end;
		}
		return runs;
	}

	private static byte[] toBytes(String codes) {
		byte[] bytes = new byte[codes.length()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) codes.charAt(i);
		}
		return bytes;
	}
}
