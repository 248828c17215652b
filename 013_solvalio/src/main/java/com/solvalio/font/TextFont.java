/*
 * Declares the operations that rendering code calls on a font used to show text: metrics, code and
 * CID checks, glyph outlines, drawing, measuring and laying out char arrays, building glyph paths,
 * and deriving a copy with a new encoding and size. Methods that measure or lay out text take the
 * current graphics state.
 */
package com.solvalio.font;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.destinations.GraphicsState;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.text.MeasuredText;
import com.solvalio.pdf.text.PositionedText;
import com.solvalio.text.font.encoding.Encoding;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

public interface TextFont {
	public float getSize();

	public String getName();

	public int getFlags();
	public int hasOutlines();
	
	public boolean isMapped(char c);
	public boolean isCodeValid(int code);
	public boolean isCidDefined(int cid);
	public double getCidWidth(int cid);
	public Shape getGlyphOutline(char c);
	public int getCodeCount();
	public void setGlyphSource(Encoding enc);
	
	/**
	 * Get the writing mode of the text font
	 * 
	 * @return Font WMode
	 */
	public int getWMode();

	public AffineTransform transformed(AffineTransform ctm);

	public double draw(char[] textBytes, RenderContext rc, Stroke avStroke,
			AffineTransform originalTM);

	public double getCharWidth(char c);

	public PositionedText layoutWithContext(char[] cs,
			GraphicsState graphicsState);

	public double measureChars(char[] cs, GraphicsState graphicsState);

	public MeasuredText layoutChars(char[] cs, GraphicsState graphicsState);

	public double getAscent();
	public double getDescent();
	public double getLeading();
	public boolean canEncode(String stringValue);
	
	public GlyphPath createGlyphs(GraphicsState gstate, FontRenderContext frc,
			char[] cs);

	public GlyphPath createGlyphsFromObject(GraphicsState gstate,
			FontRenderContext frc, PdfArray glyphObject);

	public TextFont deriveFont(FontBase pdfFont, Encoding encoding, float fSize);
}
