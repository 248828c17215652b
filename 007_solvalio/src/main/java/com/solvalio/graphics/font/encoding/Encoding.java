package com.solvalio.graphics.font.encoding;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple-font encoding: for each code 0-255 the character (Unicode value) and the glyph name.
 * The named encodings of the PDF specification (Annex D) are shared instances from forName;
 * a font's /Differences are written to a clone (setMapping) so the shared ones stay unchanged.
 */
public class Encoding implements Cloneable {

	/** Standard encoding codes 0xA1-0xFB; null where the code is undefined. */
	private static final String STANDARD_HIGH =
		"exclamdown cent sterling fraction yen florin section currency quotesingle quotedblleft " //$NON-NLS-1$
		+ "guillemotleft guilsinglleft guilsinglright fi fl - endash dagger daggerdbl periodcentered - " //$NON-NLS-1$
		+ "paragraph bullet quotesinglbase quotedblbase quotedblright guillemotright ellipsis perthousand - " //$NON-NLS-1$
		+ "questiondown - grave acute circumflex tilde macron breve dotaccent dieresis - ring cedilla - " //$NON-NLS-1$
		+ "hungarumlaut ogonek caron emdash - - - - - - - - - - - - - - - - AE - ordfeminine - - - - " //$NON-NLS-1$
		+ "Lslash Oslash OE ordmasculine - - - - - ae - - - dotlessi - - lslash oslash oe germandbls"; //$NON-NLS-1$

	/** PDFDocEncoding codes 0x18-0x1F, then 0x80-0x9E. */
	private static final String PDFDOC_LOW = "breve caron circumflex dotaccent hungarumlaut ogonek ring tilde"; //$NON-NLS-1$
	private static final String PDFDOC_HIGH =
		"bullet dagger daggerdbl ellipsis emdash endash florin fraction guilsinglleft guilsinglright minus " //$NON-NLS-1$
		+ "perthousand quotedblbase quotedblleft quotedblright quoteleft quoteright quotesinglbase trademark " //$NON-NLS-1$
		+ "fi fl Lslash OE Scaron Ydieresis Zcaron dotlessi lslash oe scaron zcaron"; //$NON-NLS-1$

	private static final Map<String, Encoding> named = new HashMap<String, Encoding>();

	private String name;
	private boolean modified;
	private char[] chars = new char[256];
	private String[] glyphNames = new String[256];

	protected Encoding(String name) {
		this.name = name;
	}

	/**
	 * The shared encoding of that name: StandardEncoding, WinAnsiEncoding, MacRomanEncoding,
	 * PDFDocEncoding, Symbol, ZapfDingbats, Wingdings, WindowsSymbol or identity; null when
	 * the name is unknown. Symbol, ZapfDingbats, Wingdings, WindowsSymbol and identity map each
	 * code to itself, leaving the glyph choice to the font program.
	 */
	public static synchronized Encoding forName(String name) {
		if (name == null) {
			return null;
		}
		Encoding enc = named.get(name);
		if (enc == null) {
			enc = create(name);
			if (enc != null) {
				named.put(name, enc);
			}
		}
		return enc;
	}

	private static Encoding create(String name) {
		Encoding enc = new Encoding(name);
		switch (name) {
		case "StandardEncoding": //$NON-NLS-1$
			enc.setAscii();
			enc.setMapping(0x27, '\u2019', "quoteright"); //$NON-NLS-1$
			enc.setMapping(0x60, '\u2018', "quoteleft"); //$NON-NLS-1$
			enc.setNames(0xA1, STANDARD_HIGH);
			return enc;
		case "WinAnsiEncoding": //$NON-NLS-1$
			enc.setAscii();
			enc.setCharset(Charset.forName("windows-1252")); //$NON-NLS-1$
			enc.setMapping(0xA0, '\u00A0', "space"); //$NON-NLS-1$
			enc.setMapping(0xAD, '\u00AD', "hyphen"); //$NON-NLS-1$
			return enc;
		case "MacRomanEncoding": //$NON-NLS-1$
			enc.setAscii();
			enc.setCharset(Charset.forName("x-MacRoman")); //$NON-NLS-1$
			enc.setMapping(0xDB, '\u00A4', "currency"); //$NON-NLS-1$
			enc.setMapping(0xCA, '\u00A0', "space"); //$NON-NLS-1$
			return enc;
		case "PDFDocEncoding": //$NON-NLS-1$
			enc.setAscii();
			enc.setCharset(Charset.forName("ISO-8859-1")); //$NON-NLS-1$
			enc.setNames(0x18, PDFDOC_LOW);
			enc.setNames(0x80, PDFDOC_HIGH);
			enc.setMapping(0x9F, '\0', null);
			enc.setMapping(0xA0, '\u20AC', "Euro"); //$NON-NLS-1$
			enc.setMapping(0xAD, '\0', null);
			return enc;
		case "Symbol": //$NON-NLS-1$
		case "ZapfDingbats": //$NON-NLS-1$
		case "Wingdings": //$NON-NLS-1$
		case "WindowsSymbol": //$NON-NLS-1$
		case "identity": //$NON-NLS-1$
			for (int i = 0; i < 256; i++) {
				enc.chars[i] = (char) i;
			}
			return enc;
		default:
			return null;
		}
	}

	private void setAscii() {
		for (int i = 0x20; i < 0x7F; i++) {
			setMapping(i, (char) i, GlyphList.getName(i));
		}
	}

	private void setCharset(Charset charset) {
		for (int i = 0x80; i < 0x100; i++) {
			char c = new String(new byte[] { (byte) i }, charset).charAt(0);
			if (c != '\uFFFD') {
				setMapping(i, c, GlyphList.getName(c));
			}
		}
	}

	private void setNames(int first, String names) {
		String[] parts = names.split(" "); //$NON-NLS-1$
		for (int i = 0; i < parts.length; i++) {
			if (!parts[i].equals("-")) { //$NON-NLS-1$
				setMapping(first + i, (char) GlyphList.getUnicode(parts[i]).intValue(), parts[i]);
			}
		}
	}

	/** Maps code to the character c and the glyph name (null for none). */
	public void setMapping(int code, char c, String glyphName) {
		if (code >= 0 && code < 256) {
			chars[code] = c;
			glyphNames[code] = glyphName;
		}
	}

	/**
	 * The text as a string of codes, one char per code. A character with no code makes the
	 * result null when strict, else it is left out.
	 */
	public String encode(String text, boolean strict) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			int code = getCode(text.charAt(i));
			if (code >= 0) {
				out.append((char) code);
			} else if (strict) {
				return null;
			}
		}
		return out.toString();
	}

	private int getCode(char c) {
		for (int i = 0; i < 256; i++) {
			if (chars[i] == c && (c != 0 || glyphNames[i] != null)) {
				return i;
			}
		}
		return -1;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	@Override
	public Encoding clone() {
		try {
			Encoding copy = (Encoding) super.clone();
			copy.chars = chars.clone();
			copy.glyphNames = glyphNames.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
