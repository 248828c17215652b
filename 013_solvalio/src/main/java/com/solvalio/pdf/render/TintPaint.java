/*
 * Paints every pixel with one fixed color given in any java.awt ColorSpace. It is its own Paint
 * and PaintContext: createContext ignores its arguments, and getRaster returns an interleaved byte
 * raster with one band per color component, each pixel set to the tint. The same object also
 * serves as a PaintTarget for shapes and glyphs.
 */
package com.solvalio.pdf.render;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.color.ColorSpace;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class TintPaint implements Paint, PaintContext, PaintTarget {
	private byte[] tintBytes;
	private Color baseColor;
	private ColorModel colorModel;
	private WritableRaster cachedRaster = null;

	public TintPaint (float[] color, ColorSpace targetCS){
		tintBytes = new byte[color.length];
		for (int i = 0; i < color.length; i++)
			tintBytes[i] = (byte)(color[i]*255 + 0.5f);
		baseColor = new Color (targetCS, color, 1);
		// No alpha and opaque transparency, matching getTransparency. getRaster makes one band per
		// entry of color, so color needs as many entries as targetCS has components.
		colorModel = new ComponentColorModel(targetCS, false, false, ColorModel.OPAQUE, DataBuffer.TYPE_BYTE);
	}
	
	@Override
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
		return this;
	}

	@Override
	public void dispose() {}

	@Override
	public ColorModel getColorModel() {
		return colorModel;
	}

	@Override
	public Raster getRaster(int x, int y, int w, int h) {
		WritableRaster result = cachedRaster;
		// A cached raster is reused whenever it is at least w by h, so the returned raster can be
		// larger than requested.
		if (result == null || w > result.getWidth() || h > result.getHeight()){
			result = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, w, h, tintBytes.length, null);
			byte[] b = ((DataBufferByte)result.getDataBuffer()).getData();
			int off = 0;
			for (int row = 0; row < h; row++)
				for (int col = 0; col < w; col++)
					for (int band = 0; band < tintBytes.length; band++)
						b[off++] = tintBytes[band];			
			
			// Only rasters up to 64 by 64 are cached; larger ones are rebuilt on every call.
			if (w <= 64 && h <= 64)
				cachedRaster = result;
		}
		return result;
	}

	@Override
	public int getTransparency() {
		return Paint.OPAQUE;
	}

	@Override
	public void fillShape(RenderContext context, Shape shape, AffineTransform ctm){
		context.graphics.setPaint(this);
		context.graphics.fill(shape);
	}

	@Override
	public void fillGlyphs(RenderContext context, GlyphVector glyphs, float x, float y) {
		context.graphics.setPaint(this);
		context.graphics.fill(glyphs.getOutline(x, y));
	}
	
	@Override
	public void drawShape(RenderContext context, Shape shape, AffineTransform ctm){
		context.graphics.setPaint(this);
		context.graphics.draw(shape);
	}

	@Override
	public Color getColor() {
		return baseColor;
	}
}
