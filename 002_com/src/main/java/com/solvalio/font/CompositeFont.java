/*
 * Wraps an array of component fonts and forwards its overridden metric, drawing, text-run, mapping
 * and encoding calls to the first of them, so the other entries only matter when the font is
 * resized. Deriving a new size derives each component and builds a new composite around the
 * results.
 */
package com.solvalio.font;

import com.solvalio.pdf.text.TextRun;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.render.font.cmap.GlyphMap;
import com.solvalio.destinations.GraphicsState;

import java.awt.Stroke;
import java.awt.geom.AffineTransform;

public class CompositeFont extends FontBase {
	/**
	 * Most methods index element 0 without a length check, so this array needs at least one entry;
	 * only encodeText tests for an empty array.
	 */
	private FontBase[] fonts;
	
	public CompositeFont (String psFontName, float size, FontBase[] fonts) {
		// The size argument is not stored here; getSize reports the size of the first component
		// instead.
		super (psFontName, null);
		this.fonts = fonts;
	}
	
	@Override
	public FontBase deriveFont(float fontSize) {
		FontBase[] derivedFonts = new FontBase[fonts.length];
		for (int i=0; i<fonts.length; i++)
			derivedFonts[i] = fonts[i].deriveFont(fontSize);
		
		// Each component is derived at fontSize first, and the font object is carried over so the
		// new composite refers to the same one.
		CompositeFont derived = new CompositeFont(getFontName(), fontSize, derivedFonts);
		derived.fontObject = fontObject;
		return derived;
    }

	@Override
	public float getSize() {
		return fonts[0].getSize();
	}
	
	@Override
	public double drawText(char[] text, RenderContext pageCanvas,
			GraphicsState gState, Stroke stroke, AffineTransform ctm) {
		return fonts[0].drawText (text, pageCanvas, gState, stroke, ctm);
	}
	
	@Override
	public double getTextWidth(char[] text, GraphicsState state) {
		return fonts[0].getTextWidth(text, state);
	}
	
	@Override
	public double getCharWidth(char cid) {
		return fonts[0].getCharWidth(cid);
	}
	
	@Override
	public TextRun getTextRun (char[] ciphered, GraphicsState state) {
		return fonts[0].getTextRun (ciphered, state);
	}
	
	@Override
	public double getLineHeight() {
		return fonts[0].getLineHeight ();
	}
	
	@Override
	public double getAscent() {
		return fonts[0].getAscent ();
	}
	
	@Override
	public double getDescent() {
		return fonts[0].getDescent ();
	}
	
	@Override
	public AffineTransform deriveTransform(AffineTransform ctm) {
		return fonts[0].deriveTransform(ctm);
	}

    @Override
    public int getFontType () {
    	return fonts[0].getFontType();
    }
	
	@Override
	public void setToUnicodeMap (ToUnicodeCMap cmap) {
		fonts[0].setToUnicodeMap(cmap);
	}
	
	@Override
	public boolean isEmbedded () {
		return fonts[0].isEmbedded ();
	}
	
	@Override
	public GlyphMap getGlyphMap () {
		return fonts[0].getGlyphMap();
	}
	
	@Override
	public byte[] encodeText (String text, boolean isLiteral) {
		if (fonts.length > 0) {
			return (fonts [0].encodeText (text, isLiteral));
		}
		
		// Reached only when the array is empty, so the base class encoding is used.
		return super.encodeText(text, isLiteral);
	}
}
