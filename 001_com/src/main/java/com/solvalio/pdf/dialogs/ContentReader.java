package com.solvalio.pdf.dialogs;

/**
 * The decoded bytes of a content stream, handed to a content parser.
 */
public class ContentReader {

	private final byte[] data;

	public ContentReader(byte[] data) {
		this.data = data != null ? data : new byte[0];
	}

	public byte[] getBytes() {
		return data;
	}
}
