package com.solvalio.pdf.util;

import com.solvalio.pdf.objects.PdfString;

import java.nio.charset.StandardCharsets;

/**
 * PDF text strings, such as outline titles, as Java strings.
 */
public class PdfText {

	private PdfText() {
	}

	/**
	 * Decodes the chars of a text string (one per byte): after the FE FF byte order mark they are
	 * UTF-16BE, after EF BB BF UTF-8, otherwise each char is taken as it is.
	 */
	public static String decode(String raw) {
		if (raw.length() >= 3 && raw.charAt(0) == 0xEF && raw.charAt(1) == 0xBB && raw.charAt(2) == 0xBF) {
			byte[] bytes = new PdfString(raw.substring(3)).getBytes();
			return new String(bytes, StandardCharsets.UTF_8);
		}
		return new PdfString(raw).getText(true);
	}
}
