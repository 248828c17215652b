/*
 * Adapts a PdfFont to the AWT FontMetrics API at a fixed size. String widths come from the glyph
 * layout's per-character widths, which are in thousandths of the font size and multiplied by the
 * transform's x scale. Without glyph widths, they come from the document context's scaled metrics
 * instead. Vertical metrics come only from the glyph layout and are 0 without one. One
 * FontLineMetrics is built lazily and returned for every text range.
 */
package com.solvalio.pdf.font;

import com.solvalio.core.graphics.ExactFontMetrics;
import com.solvalio.core.metrics.ScaledFontMetrics;
import com.solvalio.pdf.fontdata.truetype.TrueTypeFontInfo;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.CharacterIterator;

/**
 * FontMetrics for a PDF font at a given size and transform.
 */
public class FontMetricsAdapter extends FontMetrics implements ExactFontMetrics {
	
	protected PdfFont font;
	protected float size;
	protected AffineTransform transform;
	/**
	 * Taken from the font's document context in the constructor; it supplies the fallback scaled
	 * metrics and is passed to FontLineMetrics.
	 */
	protected DocumentContext engine;
	/**
	 * Null until a getLineMetrics overload first runs, then reused for every call.
	 */
	private LineMetrics lineMetrics;
	
	/**
	 * constructor and super
	 * @param f Font this adapter is needed for
	 * @param size Size the font should be scaled to
	 * @param transform Transform whose x scale is applied to the widths, may be null
	 * @param aFont Font passed to the superclass
	 */
	public FontMetricsAdapter(PdfFont f, float size, AffineTransform transform, Font aFont) {
		super(aFont);
		
		this.font = f;
		this.size = size;
		this.transform = transform;	
		this.engine = f.documentContext;
	}

	/**
	 * return the rounded width of the bounds of the string.
	 */
	public int stringWidth(String s) throws NullPointerException{
		if (s == null){
			throw new NullPointerException();
		}
		
		// A null result from getStringBounds, such as when the fallback layout fails, gives a
		// width of 0.
		Rectangle2D bounds = getStringBounds(s,null);
		if (bounds != null){
			return (int)Math.round(bounds.getWidth());
		}
		return 0;
	}
	
	/** 
	 * Return rectangle that outlines the string.
	 */
	public Rectangle2D getStringBounds(String s, Graphics g) {
		
		TrueTypeFontInfo ttfInfo = font.getGlyphLayout();

		double pdfWidth = 0;
		if (ttfInfo != null && ttfInfo.getCharWidths() != null){
			// We have the ttfInfo
			for (int p = 0; p < s.length(); p++) {
				char ch = s.charAt(p);
				// Glyph widths are per 1000 units of the font size: size 12 and a width of 500
				// give 6.0 before any transform scaling.
				double cw = (size * ttfInfo.getCharWidth((char) ch)) / 1000.0f;
				
				if  (transform != null)
					cw *= transform.getScaleX();
				pdfWidth += cw;
			}
			// Truncates the width to five decimals (12.3456789 becomes 12.34567). The box starts
			// at -descent and is ascent + descent tall, both as rounded ints.
			return new Rectangle2D.Double(0, -getDescent(), (int) (pdfWidth * 100000) / 100000d, getAscent() + getDescent());
		}
		else {
			try {				
				ScaledFontMetrics fMetric = engine.getScaledMetrics(font.getBaseFont(), size, null);
				// Falls back to the document's scaled metrics, summing the advance of each
				// laid-out character. Any exception is printed, and the method then returns null.
				char[] charLine = fMetric.layout(s).getChars(false);
				if (charLine == null)
					return null;

				for (int i = 0; i < charLine.length; i++) {
					double charadvancement = fMetric.getAdvance(charLine[i]);

					if (transform != null)
						charadvancement *= transform.getScaleX();
					pdfWidth += charadvancement;
				}
				return new Rectangle2D.Double(0, -fMetric.getDescent(), (int) (pdfWidth * 100000) / 100000d, fMetric.getAscent() - fMetric.getDescent());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public Rectangle2D getStringBounds(String str, int beginIndex, int endIndex,
			Graphics g) {

		// The range is half-open, as in String.substring: endIndex is excluded.
		return getStringBounds(str.         substring(beginIndex, endIndex), g);
	}
	
	public Rectangle2D getStringBounds(char[] s, int beginIndex, int endIndex,
			Graphics g) {
		String str = "";
		for (int i= beginIndex; i<endIndex; i++){
			str += s[i];
		}
		return getStringBounds(str, g);
	}

	public int getLeading() {
		return 0;
	}
	
	private void createLineMetrics(){
		// hasUniformLineMetrics reports true, so every getLineMetrics overload ignores its text
		// and returns this single instance.
		lineMetrics = new FontLineMetrics(engine, font, size);
	}

	public boolean hasUniformLineMetrics() {
		return true;
	}

	public LineMetrics getLineMetrics(String s, Graphics g) {
		if(lineMetrics == null){
			createLineMetrics();
		}
		return lineMetrics;
	}
	
	public LineMetrics getLineMetrics(String str, int beginIndex, int limit,
			Graphics g) {
		if(lineMetrics == null){
			createLineMetrics();
		}
		return lineMetrics;
	}

	public LineMetrics getLineMetrics(char[] chars, int beginIndex, int limit,
			Graphics g) {
		if(lineMetrics == null){
			createLineMetrics();
		}
		return lineMetrics;
	}

	public LineMetrics getLineMetrics(CharacterIterator ci, int beginIndex,
			int limit, Graphics g) {
		if(lineMetrics == null){
			createLineMetrics();
		}
		return lineMetrics;
	}
	
	public int getAscent() {
		TrueTypeFontInfo fontLayout = font.getGlyphLayout();
		if (fontLayout != null) {
			return Math.round((float) (size * fontLayout.getAscent() / 1000));
		}
		return 0;
	}
	
	public int getDescent() {
		TrueTypeFontInfo fontLayout = font.getGlyphLayout();
		if (fontLayout != null) {
			// The descent is returned as its absolute value, as FontLineMetrics stores it.
			return Math.round((float) (size * Math.abs(fontLayout.getDescent()) / 1000));
		}
		return 0;
	}
	
	public int getHeight() {
		// getLeading is always 0, so size 10 with ascent 800 and descent -200 gives 8 + 2 = 10.
		return getLeading() + getAscent() + getDescent();
	}
	
	public int getMaxAscent() {
		TrueTypeFontInfo fontLayout = font.getGlyphLayout();
		if (fontLayout != null) {
			return (int) Math.round(size * fontLayout.getBoundingBox().getMaxY() / 1000);
		}
		return 0;
	}

	@Override
	public float getExactMaxAscent() {
		TrueTypeFontInfo fontLayout = font.getGlyphLayout();
		if (fontLayout != null) {
			return (float) (size * fontLayout.getBoundingBox().getMaxY() / 1000);
		} else {
			// Without a glyph layout, uses the ascent of the shared line metrics, which
			// FontLineMetrics takes from the document's scaled metrics.
			LineMetrics lm = getLineMetrics(null, null);
			return lm.getAscent();
		}
	}

	public int getMaxDescent() {
		TrueTypeFontInfo fontLayout = font.getGlyphLayout();
		if (fontLayout != null) {
			// Returns the signed bottom of the bounding box, not its absolute value as getDescent
			// does.
			return (int) Math.round(size * fontLayout.getBoundingBox().getMinY() / 1000);
		}
		return 0;
	}
	
	public int getMaxAdvance() {
		TrueTypeFontInfo fontLayout = font.getGlyphLayout();
		if (fontLayout != null) {
			return Math.round((float) (size * fontLayout.getMaxAdvance() / 1000));
		}
		return 0;
	}
}
