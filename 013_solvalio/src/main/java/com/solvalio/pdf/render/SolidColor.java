/*
 * A java.awt.Color that also works as a PaintTarget, filling and stroking shapes and filling glyph
 * outlines by setting itself as the graphics color.
 */
package com.solvalio.pdf.render;

import java.awt.Color;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;

public class SolidColor extends Color implements PaintTarget {

	public static SolidColor RED = new SolidColor(Color.RED.getRGB());
	public static SolidColor BLACK = new SolidColor(Color.BLACK.getRGB());
	
	public SolidColor(int i) {
		// The true flag reads alpha from the top byte of i; RED and BLACK are built from opaque
		// colors, so they stay opaque.
		super(i, true);
	}
	
	public SolidColor (float red, float green, float blue){
		// Components in 0..1 are rounded to 0..255, for example 0.5 gives 128. Values outside 0..1
		// make the Color constructor throw.
		super((int)(red*255 + .5), (int)(green*255 + .5), (int)(blue*255 + .5));
	}

	@Override
	public void fillShape(RenderContext context, Shape shape, AffineTransform ctm){
		context.graphics.setColor(this);
		context.graphics.fill(shape);
	}
	
	@Override
	public void drawShape(RenderContext context, Shape shape, AffineTransform ctm){
		context.graphics.setColor(this);
		context.graphics.draw(shape);
	}

	@Override
	public Color getColor() {
		return this;
	}

	@Override
	public void fillGlyphs(RenderContext context, GlyphVector glyphs, float x, float y) {
		context.graphics.setColor(this);
		context.graphics.fill(glyphs.getOutline(x, y));
	}

}
