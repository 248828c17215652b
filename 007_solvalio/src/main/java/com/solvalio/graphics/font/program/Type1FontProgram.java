/*
 * Parses a Type 1 program completely in the constructor. First, split separates the clear text
 * from the eexec section. Regular expressions over the clear text then give units per em, the
 * bounding box and the code-to-glyph-name table. The decrypted eexec section is scanned for
 * CharStrings, and each charstring is decrypted again to read its advance. The results are kept in
 * encoding (code to name), glyphOrder (CharStrings order, used as the glyph index) and advances
 * (name to width), and the getters only read these.
 */
package com.solvalio.graphics.font.program;

import java.awt.Rectangle;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.solvalio.graphics.font.encoding.Encoding;
import com.solvalio.graphics.font.encoding.GlyphList;

/**
 * A Type 1 program, as PFB segments or as clear text followed by the eexec section (binary or
 * hex). The clear text gives the font matrix, bounding box and built-in encoding; the advance of
 * each glyph is the width of the hsbw or sbw command opening its charstring.
 */
final class Type1FontProgram extends FontProgram {

	private static final Pattern FONT_BBOX = Pattern.compile("/FontBBox\\s*[\\[{]\\s*([-+.\\dEe]+)\\s+([-+.\\dEe]+)\\s+([-+.\\dEe]+)\\s+([-+.\\dEe]+)"); //$NON-NLS-1$
	/**
	 * Only the first matrix entry, the x scale, is captured.
	 */
	private static final Pattern FONT_MATRIX = Pattern.compile("/FontMatrix\\s*[\\[{]\\s*([-+.\\dEe]+)"); //$NON-NLS-1$
	/**
	 * Matches the "dup code /name put" entries of a custom encoding.
	 */
	private static final Pattern ENCODING_ENTRY = Pattern.compile("dup\\s+(\\d+)\\s*/(\\S+?)\\s+put"); //$NON-NLS-1$
	/**
	 * lenIV is the count of leading bytes dropped from each decrypted charstring; a negative value
	 * means the charstrings are not encrypted.
	 */
	private static final Pattern LEN_IV = Pattern.compile("/lenIV\\s+(-?\\d+)"); //$NON-NLS-1$

	// StandardEncoding codes 32-126, in order.
	private static final String STANDARD_ASCII = "space exclam quotedbl numbersign dollar percent ampersand quoteright parenleft parenright asterisk plus comma hyphen period slash zero one two three four five six seven eight nine colon semicolon less equal greater question at A B C D E F G H I J K L M N O P Q R S T U V W X Y Z bracketleft backslash bracketright asciicircum underscore quoteleft a b c d e f g h i j k l m n o p q r s t u v w x y z braceleft bar braceright asciitilde"; //$NON-NLS-1$

	private final int unitsPerEm;
	private final Rectangle bbox;
	private final String[] encoding = new String[256];
	private final Map<String, Integer> advances = new HashMap<String, Integer>();
	private final List<String> glyphOrder = new ArrayList<String>();

	Type1FontProgram(byte[] data) throws FontParseException {
		byte[][] parts = split(data);
		String clear = new String(parts[0], StandardCharsets.ISO_8859_1);

		Matcher m = FONT_MATRIX.matcher(clear);
		double scale = m.find() ? Double.parseDouble(m.group(1)) : 0.001;
		// A scale of 0.001 gives 1000 and 0.0005 gives 2000. A missing matrix falls back to 0.001,
		// and a zero or negative scale gives 1000.
		unitsPerEm = scale > 0 ? (int) Math.round(1 / scale) : 1000;

		m = FONT_BBOX.matcher(clear);
		if (m.find()) {
			int llx = (int) Math.round(Double.parseDouble(m.group(1)));
			int lly = (int) Math.round(Double.parseDouble(m.group(2)));
			int urx = (int) Math.round(Double.parseDouble(m.group(3)));
			int ury = (int) Math.round(Double.parseDouble(m.group(4)));
			// For the box [-168 -218 1000 898] this gives x -168, y -218, width 1168, height 1116.
			bbox = new Rectangle(llx, lly, urx - llx, ury - lly);
		} else {
			// An empty box makes getAscender and getDescender both 0.
			bbox = new Rectangle();
		}

		int enc = clear.indexOf("/Encoding"); //$NON-NLS-1$
		// enc + 9 is just past the nine characters of "/Encoding". With no /Encoding, or with
		// StandardEncoding, only codes 32-126 get names, and all other codes stay null.
		if (enc < 0 || clear.startsWith("StandardEncoding", skipSpace(clear, enc + 9))) { //$NON-NLS-1$
			String[] ascii = STANDARD_ASCII.split(" "); //$NON-NLS-1$
			System.arraycopy(ascii, 0, encoding, 32, ascii.length);
		} else {
			m = ENCODING_ENTRY.matcher(clear);
			// The search starts at /Encoding, so dup entries before it are ignored; codes of 256
			// or more are dropped.
			m.region(enc, clear.length());
			while (m.find()) {
				int code = Integer.parseInt(m.group(1));
				if (code < 256) {
					encoding[code] = m.group(2);
				}
			}
		}

		// Applies the eexec key and drops the four leading random bytes that every eexec section
		// starts with.
		readCharStrings(decrypt(parts[1], 55665, 4));
	}

	private static int skipSpace(String s, int i) {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return i;
	}

	// Returns the clear text and the still encrypted eexec section.
	private static byte[][] split(byte[] data) throws FontParseException {
		if ((data[0] & 0xff) == 0x80) {
			java.io.ByteArrayOutputStream clear = new java.io.ByteArrayOutputStream();
			java.io.ByteArrayOutputStream binary = new java.io.ByteArrayOutputStream();
			int pos = 0;
			// Each PFB segment is 0x80, a type byte (1 text, 2 binary, 3 end) and a four-byte
			// little-endian length. Text segments seen before any binary segment form the clear
			// part; every later segment, text included, is appended to the encrypted part.
			while (pos + 2 <= data.length && (data[pos] & 0xff) == 0x80 && data[pos + 1] != 3) {
				int type = data[pos + 1];
				if (pos + 6 > data.length) {
					throw new FontParseException("Truncated PFB segment header"); //$NON-NLS-1$
				}
				// For example, the bytes 10 27 00 00 give 0x2710 = 10000. A high byte of 0x80 or
				// more makes the length negative, which the next check rejects.
				int len = (data[pos + 2] & 0xff) | (data[pos + 3] & 0xff) << 8 | (data[pos + 4] & 0xff) << 16 | (data[pos + 5] & 0xff) << 24;
				pos += 6;
				if (len < 0 || pos + len > data.length) {
					throw new FontParseException("Invalid PFB segment length: " + len); //$NON-NLS-1$
				}
				(type == 1 && binary.size() == 0 ? clear : binary).write(data, pos, len);
				pos += len;
			}
			return new byte[][] { clear.toByteArray(), binary.toByteArray() };
		}
		String text = new String(data, StandardCharsets.ISO_8859_1);
		int eexec = text.indexOf("eexec"); //$NON-NLS-1$
		if (eexec < 0) {
			throw new FontParseException("No eexec section in Type 1 program"); //$NON-NLS-1$
		}
		// The clear part runs through "eexec" and the whitespace after it.
		int start = skipSpace(text, eexec + 5);
		byte[] clear = new byte[start];
		System.arraycopy(data, 0, clear, 0, start);
		byte[] rest = new byte[data.length - start];
		System.arraycopy(data, start, rest, 0, rest.length);
		// The section counts as hex when its first four bytes are hex digits.
		return new byte[][] { clear, isHex(rest) ? fromHex(rest) : rest };
	}

	private static boolean isHex(byte[] b) {
		if (b.length < 4) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			if (Character.digit(b[i], 16) < 0) {
				return false;
			}
		}
		return true;
	}

	private static byte[] fromHex(byte[] b) {
		// Non-hex bytes such as line breaks are skipped, and an unpaired final digit is dropped.
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(b.length / 2);
		int hi = -1;
		for (byte x : b) {
			int d = Character.digit(x, 16);
			if (d < 0) {
				continue;
			}
			if (hi < 0) {
				hi = d;
			} else {
				out.write(hi << 4 | d);
				hi = -1;
			}
		}
		return out.toByteArray();
	}

	// Type 1 decryption (eexec key 55665, charstring key 4330), dropping the first skip bytes.
	static byte[] decrypt(byte[] cipher, int r, int skip) {
		if (cipher.length <= skip) {
			return new byte[0];
		}
		byte[] plain = new byte[cipher.length - skip];
		// The key r advances on every cipher byte, skipped ones included, and always from the
		// cipher byte rather than the plain byte. Dropping the skip step would misalign the whole
		// output.
		for (int i = 0; i < cipher.length; i++) {
			int c = cipher[i] & 0xff;
			if (i >= skip) {
				plain[i - skip] = (byte) (c ^ (r >> 8));
			}
			r = ((c + r) * 52845 + 22719) & 0xffff;
		}
		return plain;
	}

	private void readCharStrings(byte[] priv) throws FontParseException {
		String text = new String(priv, StandardCharsets.ISO_8859_1);
		Matcher m = LEN_IV.matcher(text);
		// With no lenIV the default of four random bytes applies.
		int lenIV = m.find() ? Integer.parseInt(m.group(1)) : 4;
		int pos = text.indexOf("/CharStrings"); //$NON-NLS-1$
		if (pos < 0) {
			throw new FontParseException("No CharStrings in Type 1 program"); //$NON-NLS-1$
		}
		// Each entry after "begin" has the form "/name length RD <bytes> ND".
		pos = text.indexOf("begin", pos); //$NON-NLS-1$
		if (pos < 0) {
			throw new FontParseException("Malformed CharStrings in Type 1 program"); //$NON-NLS-1$
		}
		pos += 5;
		while (true) {
			pos = skipSpace(text, pos);
			// The loop stops at the first token that does not start with '/', such as "end".
			if (pos >= text.length() || text.charAt(pos) != '/') {
				break;
			}
			int end = pos + 1;
			while (end < text.length() && !Character.isWhitespace(text.charAt(end))) {
				end++;
			}
			String glyph = text.substring(pos + 1, end);
			pos = skipSpace(text, end);
			end = pos;
			while (end < text.length() && Character.isDigit(text.charAt(end))) {
				end++;
			}
			if (end == pos) {
				throw new FontParseException("Malformed charstring entry for " + glyph); //$NON-NLS-1$
			}
			int len = Integer.parseInt(text.substring(pos, end));
			pos = skipSpace(text, end);
			while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))) {
				pos++; // RD or -|
			}
			// Steps over the single separator byte after RD. Since ISO-8859-1 maps each byte to
			// one char, text positions equal byte positions in priv, which the array copy below
			// relies on.
			pos++;
			if (pos + len > priv.length) {
				throw new FontParseException("Truncated charstring for " + glyph); //$NON-NLS-1$
			}
			byte[] cs = new byte[len];
			System.arraycopy(priv, pos, cs, 0, len);
			pos += len;
			glyphOrder.add(glyph);
			// A repeated glyph name overwrites its advance but is added to glyphOrder again, so
			// glyph indices follow the file's entries.
			advances.put(glyph, Integer.valueOf(width(lenIV < 0 ? cs : decrypt(cs, 4330, lenIV))));
			pos = skipSpace(text, pos);
			while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))) {
				pos++; // ND or |-
			}
		}
	}

	// The wx operand of the hsbw (13) or sbw (12 7) command that opens a charstring.
	private static int width(byte[] cs) {
		// Only the first 24 operands are kept; later ones are ignored.
		int[] stack = new int[24];
		int sp = 0;
		for (int i = 0; i < cs.length; i++) {
			int v = cs[i] & 0xff;
			int n;
			if (v >= 32) {
				if (v <= 246) {
					// For example, byte 239 gives 100 and byte 32 gives -107.
					n = v - 139;
				} else if (v <= 250) {
					// For example, the bytes 247 0 give 108 and the bytes 250 255 give 1131.
					n = (v - 247) * 256 + (cs[++i] & 0xff) + 108;
				} else if (v <= 254) {
					n = -(v - 251) * 256 - (cs[++i] & 0xff) - 108;
				} else {
					// Byte 255 is followed by a four-byte big-endian signed integer.
					n = (cs[i + 1] & 0xff) << 24 | (cs[i + 2] & 0xff) << 16 | (cs[i + 3] & 0xff) << 8 | (cs[i + 4] & 0xff);
					i += 4;
				}
				if (sp < stack.length) {
					stack[sp++] = n;
				}
			} else if (v == 13) {
				// In "sbx wx hsbw" the width is the second operand.
				return sp >= 2 ? stack[1] : 0;
			} else if (v == 12 && i + 1 < cs.length && (cs[i + 1] & 0xff) == 7) {
				// In "sbx sby wx wy sbw" the x width is the third operand.
				return sp >= 3 ? stack[2] : 0;
			} else {
				// Any other operator before a width command gives an advance of 0.
				return 0;
			}
		}
		return 0;
	}

	@Override
	public int getUnitsPerEm() {
		return unitsPerEm;
	}

	@Override
	public int getAscender() {
		// Rectangle y holds lly, so maxY is ury, the top of the box.
		return (int) bbox.getMaxY();
	}

	@Override
	public int getDescender() {
		return (int) bbox.getMinY();
	}

	@Override
	public Rectangle getBBox() {
		// A copy is returned so callers cannot change the stored box.
		return new Rectangle(bbox);
	}

	@Override
	public boolean isTrueType() {
		return false;
	}

	/**
	 * A Type 1 program has no Unicode map: other than a glyph index, c is taken as a code of the
	 * built-in encoding.
	 */
	@Override
	public Glyph getGlyph(char c, boolean isGlyphId, boolean isCode) throws IOException {
		String glyph = null;
		if (isGlyphId) {
			// A glyph index is the position of the glyph in CharStrings order.
			glyph = c < glyphOrder.size() ? glyphOrder.get(c) : null;
		} else if (c < 256) {
			// Codes of 256 or more fall through with no glyph and throw.
			glyph = encoding[c];
		}
		Integer advance = glyph != null ? advances.get(glyph) : null;
		if (advance == null) {
			throw new IOException("No glyph for " + (int) c); //$NON-NLS-1$
		}
		return new Glyph(advance.intValue());
	}

	@Override
	public int getGlyphCode(String glyphName) throws IOException {
		// Returns the lowest code that carries the name.
		for (int i = 0; i < encoding.length; i++) {
			if (glyphName != null && glyphName.equals(encoding[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The encoding of the program's /Encoding: StandardEncoding when it names that (or has none),
	 * else a "FontSpecific" encoding of its dup entries, unicode values by the glyph list.
	 */
	@Override
	public Encoding getBuiltInEncoding() {
		Encoding standard = Encoding.forName("StandardEncoding"); //$NON-NLS-1$
		StringBuilder names = new StringBuilder();
		int others = 0;
		for (int i = 0; i < encoding.length; i++) {
			if (i >= 32 && i <= 126) {
				// An unset code appends "null", so the names match STANDARD_ASCII only when every
				// code from 32 to 126 carries its standard name.
				names.append(i > 32 ? " " : "").append(encoding[i]); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (encoding[i] != null) {
				others++;
			}
		}
		if (others == 0 && names.toString().equals(STANDARD_ASCII)) {
			return standard;
		}
		// The shared StandardEncoding is cloned so that it stays unchanged. The loop below
		// overwrites all 256 entries, so none of the standard mappings remain.
		Encoding builtIn = standard.clone();
		builtIn.setName("FontSpecific"); //$NON-NLS-1$
		for (int i = 0; i < encoding.length; i++) {
			Integer unicode = GlyphList.getUnicode(encoding[i]);
			// A name missing from the glyph list maps to char 0 but keeps its glyph name, so
			// getCode can still find its code.
			builtIn.setMapping(i, unicode == null ? 0 : (char) unicode.intValue(), encoding[i]);
		}
		return builtIn;
	}
}
