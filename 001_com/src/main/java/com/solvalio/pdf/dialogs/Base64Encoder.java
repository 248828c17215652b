package com.solvalio.pdf.dialogs;

import java.util.Base64;

/**
 * Base64 text of binary data, as sent in HTTP headers and mail bodies.
 */
public class Base64Encoder {

	/**
	 * The data as Base64 text. With lineBreaks the text is broken into lines of 76 characters, as
	 * MIME has it; without, it is one line, as an HTTP header needs.
	 */
	public static String encode(byte[] data, boolean lineBreaks) {
		return lineBreaks ? Base64.getMimeEncoder().encodeToString(data) : Base64.getEncoder().encodeToString(data);
	}

	/**
	 * The data of Base64 text, with or without line breaks.
	 */
	public static byte[] decode(byte[] text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
