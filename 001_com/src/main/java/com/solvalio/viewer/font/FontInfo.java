package com.solvalio.viewer.font;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * A standard font for writing text into content: its base font, its single-byte encoding
 * (WinAnsiEncoding, MacRomanEncoding or StandardEncoding) and a size.
 */
public class FontInfo {

	private final String baseFont;
	private final String encoding;
	private final float size;

	public FontInfo(String baseFont, String encoding, float size) {
		this.baseFont = baseFont;
		this.encoding = encoding;
		this.size = size;
	}

	public String getBaseFont() {
		return baseFont;
	}

	public String getEncoding() {
		return encoding;
	}

	public float getSize() {
		return size;
	}

	/**
	 * The same font at another size.
	 */
	public FontInfo deriveFont(float size) {
		return new FontInfo(baseFont, encoding, size);
	}

	/**
	 * The text as the codes of the font's encoding.
	 *
	 * @param strict true to refuse a character the encoding lacks; otherwise it becomes a '?'
	 * @throws IllegalArgumentException when strict and a character cannot be encoded
	 */
	public byte[] encode(String text, boolean strict) {
		Charset charset = Charset.forName("MacRomanEncoding".equals(encoding) ? "x-MacRoman" : "windows-1252"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		CharsetEncoder encoder = charset.newEncoder();
		if (!strict) {
			encoder.onUnmappableCharacter(CodingErrorAction.REPLACE).onMalformedInput(CodingErrorAction.REPLACE);
		}
		try {
			ByteBuffer bytes = encoder.encode(CharBuffer.wrap(text));
			byte[] out = new byte[bytes.remaining()];
			bytes.get(out);
			return out;
		} catch (CharacterCodingException e) {
			throw new IllegalArgumentException("The text cannot be written in " + encoding + ": " + text, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @return a new font dictionary for the font: Type1, its base font and encoding.
	 */
	public PdfDictionary createDictionary() {
		PdfDictionary dict = new PdfDictionary();
		dict.put("Type", new PdfName("Font")); //$NON-NLS-1$ //$NON-NLS-2$
		dict.put("Subtype", new PdfName("Type1")); //$NON-NLS-1$ //$NON-NLS-2$
		dict.put("BaseFont", new PdfName(baseFont)); //$NON-NLS-1$
		if (encoding != null && !"StandardEncoding".equals(encoding)) { //$NON-NLS-1$
			dict.put("Encoding", new PdfName(encoding)); //$NON-NLS-1$
		}
		return dict;
	}
}
