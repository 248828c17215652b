package com.solvalio.graphics.font.program;

import java.awt.Rectangle;
import java.io.IOException;
import java.nio.ByteBuffer;

import com.solvalio.graphics.font.encoding.Encoding;

/**
 * A parsed embedded font program (TrueType/OpenType or Type 1) behind a PDF font: glyph lookup,
 * advance widths and the font-wide metrics, all in the program's own units (see getUnitsPerEm).
 */
public abstract class FontProgram {

	/** A glyph of the program; the advance is in font units. */
	public static class Glyph {
		private final int advance;

		public Glyph(int advance) {
			this.advance = advance;
		}

		public int getAdvance() {
			return advance;
		}
	}

	/**
	 * Parses the program in data, telling the format from its first bytes: PFB segments or a
	 * "%!" header are Type 1, an sfnt header is TrueType/OpenType. name is the PDF's base font
	 * name, used in messages; it may be null.
	 */
	public static FontProgram load(ByteBuffer data, String name) throws FontParseException, IOException {
		byte[] bytes = new byte[data.remaining()];
		data.get(bytes);
		if (bytes.length < 4) {
			throw new FontParseException("Font program too short, " + name); //$NON-NLS-1$
		}
		int b0 = bytes[0] & 0xff;
		if (b0 == 0x80 || (b0 == '%' && bytes[1] == '!')) {
			return new Type1FontProgram(bytes);
		}
		long tag = readUnsignedInt(bytes, 0);
		if (tag == 0x00010000L || tag == 0x74727565L /* true */ || tag == 0x4F54544FL /* OTTO */
				|| tag == 0x74746366L /* ttcf */) {
			return new SfntFontProgram(bytes);
		}
		throw new FontParseException("Unsupported font program format, " + name); //$NON-NLS-1$
	}

	public abstract int getUnitsPerEm();

	public abstract int getAscender();

	public abstract int getDescender();

	/** The font bounding box in font units. */
	public abstract Rectangle getBBox();

	public abstract boolean isTrueType();

	/**
	 * The glyph for c: a glyph index when isGlyphId, else a code of the program's built-in
	 * encoding when isCode, else a Unicode value. Throws IOException when there is no such glyph.
	 */
	public abstract Glyph getGlyph(char c, boolean isGlyphId, boolean isCode) throws IOException;

	/**
	 * The code the program gives the glyph name: its code in a Type 1 built-in encoding, or its
	 * glyph index in a TrueType program; -1 when the program has no glyph of that name.
	 */
	public abstract int getGlyphCode(String glyphName) throws IOException;

	/** The encoding the program itself defines; null when it has none (TrueType). */
	public Encoding getBuiltInEncoding() {
		return null;
	}

	public static int readUnsignedShort(byte[] data, int pos) {
		return ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
	}

	public static short readShort(byte[] data, int pos) {
		return (short) readUnsignedShort(data, pos);
	}

	public static long readUnsignedInt(byte[] data, int pos) {
		return ((long) readUnsignedShort(data, pos) << 16) | readUnsignedShort(data, pos + 2);
	}
}
