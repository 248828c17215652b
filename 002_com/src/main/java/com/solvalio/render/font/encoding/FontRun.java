package com.solvalio.render.font.encoding;

/**
 * A stretch of text of one kind: 0 for characters the font encoding has codes for, the bytes
 * being those codes; 1 for characters it has none for, one byte per character.
 */
public class FontRun {
	private final int kind;
	private final byte[] bytes;

	public FontRun(int kind, byte[] bytes) {
		this.kind = kind;
		this.bytes = bytes;
	}

	public int getKind() {
		return kind;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
