package com.solvalio.font;

import com.solvalio.destinations.GraphicsState;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.render.font.cmap.GlyphMap;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;

/**
 * A font drawn with a java.awt font: the glyph of a code is the glyph id the glyph map gives it,
 * else the glyph of the character the char table gives it.
 */
public class AwtFont extends FontBase {
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
	/** Turns the y-down glyph outlines of java.awt into the y-up text space */
	private static final AffineTransform FLIP = new AffineTransform(1, 0, 0, -1, 0, 0);

	/** the java.awt font, at the size of this font */
	private Font font;
	/** the character of each code, 256 of them; codes past its end stand for themselves */
	private String ccTable;

	/**
	 * @param name the name the font goes by
	 * @param font the java.awt font at the size to draw
	 * @param ccTable the character of each code
	 * @param cmap the glyph id of each code, or null
	 */
	public AwtFont(String name, Font font, String ccTable, GlyphMap cmap) {
		super(name, cmap);
		this.font = font;
		this.ccTable = ccTable;
	}

	@Override
	public FontBase deriveFont(float size) {
		AwtFont derived = new AwtFont(getFontName(), font.deriveFont(size), ccTable, getGlyphMap());
		derived.fontInfo = fontInfo;
		derived.firstChar = firstChar;
		derived.lastChar = lastChar;
		derived.widths = widths;
		derived.toUnicode = toUnicode;
		derived.fontObject = fontObject;
		return derived;
	}

	@Override
	public float getSize() {
		return font.getSize2D();
	}

	private GlyphVector glyph(char code) {
		GlyphMap cmap = getGlyphMap();
		int gid = cmap != null ? cmap.getGlyphId(code) : -1;
		if (gid >= 0)
			return font.createGlyphVector(FRC, new int[] { gid });
		return font.createGlyphVector(FRC, new char[] { toChar(code) });
	}

	private char toChar(char code) {
		return ccTable != null && code < ccTable.length() ? ccTable.charAt(code) : code;
	}

	@Override
	public double drawText(char[] text, RenderContext canvas, GraphicsState gState, Stroke stroke, AffineTransform ctm) {
		Graphics2D g = canvas.graphics;
		double x = 0;
		for (int ix = 0; ix < text.length; ix++) {
			GlyphVector gv = glyph(text[ix]);
			Shape outline = FLIP.createTransformedShape(gv.getOutline((float) x, 0));
			if (gState.isFilled())
				g.fill(outline);
			if (gState.isStroked()) {
				g.setStroke(stroke);
				g.draw(outline);
			}
			x += resolveWidth(text[ix], gv.getGlyphMetrics(0).getAdvance()) + gState.getCharSpacing();
			if (text[ix] == 32)
				x += gState.getWordSpacing();
		}
		return x;
	}

	@Override
	public double getCharWidth(char cid) {
		return resolveWidth(cid, glyph(cid).getGlyphMetrics(0).getAdvance());
	}

	private LineMetrics metrics() {
		return font.getLineMetrics("Xg", FRC); //$NON-NLS-1$
	}

	@Override
	public double getLineHeight() {
		return metrics().getHeight();
	}

	@Override
	public double getAscent() {
		return metrics().getAscent();
	}

	@Override
	public double getDescent() {
		return metrics().getDescent();
	}

	@Override
	protected char[] mapChars(char[] codes) {
		char[] chars = new char[codes.length];
		for (int i = 0; i < codes.length; i++)
			chars[i] = toChar(codes[i]);
		return chars;
	}
}
