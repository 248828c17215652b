/*
 * Declares the operations that text code needs from a font's glyph program: measuring and
 * outlining runs of chars under a text state, per-glyph widths and shapes, checks on which codes
 * are defined, and producing a program for another base font, style and size. Implementations are
 * linked to a BaseFont through derive or attachParent.
 */
package com.solvalio.font;

import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.render.GlyphPath;
import com.solvalio.pdf.render.TextMetrics;
import com.solvalio.pdf.state.StrokeTextState;
import com.solvalio.pdf.state.TextState;
import com.solvalio.text.font.info.FontStyle;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

public interface FontProgram {

	boolean containsName(String name);

	/**
	 * Unlike measureWidth, this also takes a Stroke and an AffineTransform along with a
	 * StrokeTextState.
	 */
	double measureText(char[] c, StrokeTextState params, Stroke stroke, AffineTransform at);

	GlyphPath getGlyphPath(char[] c, TextState params);

	double measureWidth(char[] c, TextState params);

    int getType();
    
    double getAscent();

	double getWidthAt(int i);

	int getFlags();
	
	int getCodeLength();

    double getGlyphWidth (char code);

    double getBoundsHeight();

    double getMaxWidth();

	int getGlyphCount();

	boolean isCodeMapped(int code);

	GlyphOutline createOutline (TextState params, FontRenderContext frc, char [] chars);

	GlyphOutline createOutlineFromName (TextState params, FontRenderContext frc, PdfName name);

	boolean hasCode(int code);

	/**
	 * Returns a FontProgram built for the given BaseFont, FontStyle and size.
	 */
	FontProgram derive(BaseFont baseFont, FontStyle fontStyle, float size);

	void attachParent(BaseFont baseFont);

	TextMetrics createMetrics(char[] chars, TextState params);

	Shape getGlyphShape(char charAt);

	void setStyle(FontStyle fontStyle);
	
	boolean isDefined(char code);

    float getSize();

    String getName();

	AffineTransform deriveTransform(AffineTransform fontMatrix);
}
