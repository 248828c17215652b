package com.solvalio.pdf.render;

import java.awt.Color;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;

/**
 * Paints shapes and glyph outlines into a RenderContext. SolidColor implements it with a plain
 * color.
 */
public interface PaintTarget {
	public void fillShape(RenderContext cx, Shape shape, AffineTransform clip);
	
	public void drawShape(RenderContext cx, Shape shape, AffineTransform clip);
	
	// horDisp and vertDisp give the position at which the glyph outlines are taken
	public void fillGlyphs(RenderContext cx, GlyphVector glyphs, float horDisp, float vertDisp);
	
	public Color getColor();
}
