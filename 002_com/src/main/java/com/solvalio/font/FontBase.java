package com.solvalio.font;

import com.solvalio.core.fonts.encoding.FontCharset;
import com.solvalio.destinations.GraphicsState;
import com.solvalio.fonts.type3.Font2;
import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.render.font.FontLibrary;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.text.TextRun;
import com.solvalio.render.font.cmap.GlyphMap;

import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.Vector;

/**
 * A font as the renderer uses it: shows character codes at a size, measures them, and tells the
 * text they stand for. Widths given by the font dictionary (setWidths) win over the widths of
 * the glyphs; all widths and metrics are in text space, that is already scaled by the size.
 * Annotations and form fields write text with the same fonts (Font2).
 */
public abstract class FontBase implements Font2 {
	/** The font descriptor, null when the font has none */
	protected FontDescriptor fontInfo;
	/** The code of widths[0] */
	protected int firstChar;
	/** The last code widths covers */
	protected int lastChar = -1;
	/** The widths of firstChar..lastChar, for a font of size 1 */
	protected double[] widths;
	/** The codes to Unicode map of the font, null when it has none */
	protected ToUnicodeCMap toUnicode;

	private String fontName;
	private GlyphMap glyphMap;
	/** The font dictionary, null until set */
	protected PdfObject fontObject;
	/** The characters a Type 3 font encodes through its font file, null when not set */
	protected FontCharset charset;

	/**
	 * @param fontName the PostScript name of the font
	 * @param glyphMap the codes to glyph ids map, null when the font maps codes itself
	 */
	public FontBase(String fontName, GlyphMap glyphMap) {
		this.fontName = fontName;
		this.glyphMap = glyphMap;
	}

	public String getFontName() {
		return fontName;
	}

	public GlyphMap getGlyphMap() {
		return glyphMap;
	}

	/**
	 * The family the font belongs to, its name without a style suffix.
	 */
	public String getFamilyName() {
		return FontLibrary.familyOf(getFontName());
	}

	/**
	 * The java.awt style (Font.BOLD, Font.ITALIC) the font's name gives it.
	 */
	public int getStyle() {
		return FontLibrary.styleOf(getFontName());
	}

	public PdfObject getFontObject() {
		return fontObject;
	}

	public void setFontObject(PdfObject fontObject) {
		this.fontObject = fontObject;
	}

	/**
	 * The same font at another size.
	 */
	public abstract FontBase deriveFont(float size);

	public abstract float getSize();

	/**
	 * Draws the codes on the canvas, whose graphics are already in text space with the origin at
	 * the current point, in the fill or stroke of the text render mode of gState.
	 *
	 * @param stroke the pen for stroked text
	 * @param ctm the text space to device transform
	 * @return the advance of the drawn text, character and word spacing included
	 */
	public abstract double drawText(char[] text, RenderContext canvas, GraphicsState gState, Stroke stroke, AffineTransform ctm);

	/**
	 * The advance of the code in text space, spacing left out.
	 */
	public abstract double getCharWidth(char cid);

	public abstract double getLineHeight();

	public abstract double getAscent();

	public abstract double getDescent();

	/**
	 * The transform from glyph space to device space: the ctm scaled by the size.
	 */
	public AffineTransform deriveTransform(AffineTransform ctm) {
		AffineTransform fontTransform = new AffineTransform(ctm);
		fontTransform.scale(getSize(), getSize());
		return fontTransform;
	}

	/**
	 * The advance of the codes as drawText gives it, without drawing.
	 */
	public double getTextWidth(char[] text, GraphicsState state) {
		double w = 0;
		for (int ix = 0; ix < text.length; ix++) {
			w += getCharWidth(text[ix]) + state.getCharSpacing();
			if (text[ix] == 32)
				w += state.getWordSpacing();
		}
		return w;
	}

	/**
	 * The text the codes stand for, with the offset of each character from the start of the
	 * run and the run's width, for a font of size 1.
	 */
	public TextRun getTextRun(char[] ciphered, GraphicsState state) {
		float size = getSize();
		double w = 0;
		Vector charSpacing = new Vector();
		for (int ix = 0; ix < ciphered.length; ix++) {
			charSpacing.add(Double.valueOf(w));
			w += (getCharWidth(ciphered[ix]) + state.getCharSpacing()) / size;
			if (ciphered[ix] == 32)
				w += state.getWordSpacing() / size;
		}
		String text = toUnicode != null ? toUnicode.decodeChars(ciphered) : new String(mapChars(ciphered));
		return new TextRun(text, w, charSpacing, getAscent() / size, getDescent() / size, getCharWidth(' ') / size);
	}

	/**
	 * The advance of the codes at this size, spacing included, as getTextWidth gives it.
	 */
	public double getStringWidth(char[] text, GraphicsState state) {
		return getTextWidth(text, state);
	}

	/**
	 * The glyphs of the codes, for a font of size 1, as getTextRun gives them.
	 */
	public TextRun createGlyphs(char[] text, GraphicsState state) {
		return getTextRun(text, state);
	}

	/**
	 * The advance at this size of a code the font has no width for: the MissingWidth of the
	 * font descriptor, 0 without one.
	 */
	public double getDefaultWidth() {
		return fontInfo != null ? fontInfo.getMissingWidth() * getSize() / 1000 : 0;
	}

	/**
	 * @return the PostScript name of the font, as getFontName.
	 */
	public String getName() {
		return getFontName();
	}

	/**
	 * @return 0; a subclass tells its own kind of font.
	 */
	public int getFontType() {
		return 0;
	}

	/**
	 * Sets the widths of the codes startChar..endChar, for a font of size 1. The array is kept,
	 * not copied.
	 */
	public void setWidths(int startChar, int endChar, double[] widths) {
		firstChar = startChar;
		lastChar = endChar;
		this.widths = widths;
	}

	/**
	 * The advance of the code: its width from setWidths at this size when it has one there, else
	 * the width the glyph gives.
	 */
	protected double resolveWidth(char cid, double width) {
		if (widths != null && cid >= firstChar && cid <= lastChar && cid - firstChar < widths.length)
			return widths[cid - firstChar] * getSize();
		return width;
	}

	public void setToUnicodeMap(ToUnicodeCMap cmap) {
		toUnicode = cmap;
	}

	public ToUnicodeCMap getToUnicodeMap() {
		return toUnicode;
	}

	/**
	 * The characters of the codes when there is no ToUnicode map: each code as it is.
	 */
	protected char[] mapChars(char[] codes) {
		return codes.clone();
	}

	public boolean isEmbedded() {
		return fontInfo != null && fontInfo.isEmbedded();
	}

	/**
	 * Whether the font is one of the standard 14 fonts, not embedded.
	 */
	public boolean isStandardFont() {
		return !isEmbedded() && FontLibrary.fullNameToAbbrev.containsKey(getFontName());
	}

	/**
	 * The codes of the text in this font, one byte per character; a character with no code is
	 * left out. A literal text is taken as the codes themselves.
	 */
	public byte[] encodeText(String text, boolean isLiteral) {
		StringBuilder codes = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			int code = isLiteral ? text.charAt(i) : codeOf(text.charAt(i));
			if (code >= 0 && code < 256)
				codes.append((char) code);
		}
		byte[] bytes = new byte[codes.length()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) codes.charAt(i);
		return bytes;
	}

	/**
	 * The codes of the text in this font, one byte per character. A character with no code makes
	 * the result null when strict, else it is left out.
	 */
	public byte[] encode(String text, boolean strict) {
		for (int i = 0; strict && i < text.length(); i++) {
			int code = codeOf(text.charAt(i));
			if (code < 0 || code > 255)
				return null;
		}
		return encodeText(text, false);
	}

	/**
	 * @return false; a Type 3 font tells so itself.
	 */
	public boolean isType3() {
		return false;
	}

	public void setCharset(FontCharset charset) {
		this.charset = charset;
	}

	/**
	 * @return null: the font keeps no font program of its own.
	 */
	public Object getFontFile() {
		return null;
	}

	/**
	 * The code that mapChars turns into the character, -1 for none.
	 */
	private int codeOf(char c) {
		char[] code = new char[1];
		for (int i = 0; i < 256; i++) {
			code[0] = (char) i;
			if (mapChars(code)[0] == c)
				return i;
		}
		return -1;
	}
}
