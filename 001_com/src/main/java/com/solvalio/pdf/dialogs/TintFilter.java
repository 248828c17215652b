/*
 * Recolors an image toward one fixed tint while keeping each pixel's alpha, as a BufferedImageOp.
 * filter walks the source one row at a time. For int ARGB and RGB images it reads packed ints
 * straight from the raster, and otherwise through getRGB. Each pixel goes through tintPixel, and
 * the row is written to the destination, which is created at the same size with the source's color
 * model when none is given. getPixels and setPixels make the same type-based read and write choice
 * for any block.
 */
package com.solvalio.pdf.dialogs;

import com.solvalio.pdf.render.color.ColorUtils;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;

/**
 * Filter to relabel colors as the tint color we wish to use.
 * 
 */
public class TintFilter implements BufferedImageOp {
	private final Color tint;

	public TintFilter(Color tint) {
		this.tint = tint;
	}

	@Override
	public BufferedImage filter(BufferedImage src, BufferedImage dest) {
		int w = src.getWidth();
		int h = src.getHeight();
		int type = src.getType();
		WritableRaster raster = src.getRaster();

		if (dest == null) {
			dest = createCompatibleDestImage(src, null);
		}
		WritableRaster wdest = dest.getRaster();

		// This one row buffer is reused for every row, so w ints are allocated however tall the
		// image is.
		int[] inPixels = new int[w];

		for (int y = 0; y < h; y++) {
			if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB) {
				raster.getDataElements(0, y, w, 1, inPixels);
				for (int x = 0; x < w; x++) {
					inPixels[x] = tintPixel(inPixels[x]);
				}
				wdest.setDataElements(0, y, w, 1, inPixels);
			} else {
				src.getRGB(0, y, w, 1, inPixels, 0, w);
				for (int x = 0; x < w; x++) {
					inPixels[x] = tintPixel(inPixels[x]);
				}
				dest.setRGB(0, y, w, 1, inPixels, 0, w);
			}
		}

		return dest;
	}

	public int tintPixel(int pixel) {
		// new Color(int) ignores the alpha bits and the float constructor is opaque, so the
		// source alpha is carried over to the output pixel.
		Color c = new Color(pixel);
		// Only the first three entries of the returned array are used, as red, green and blue for
		// the float Color constructor.
		float[] fa = ColorUtils.tintColor(c, tint);

		return (pixel & 0xFF000000) | (new Color(fa[0], fa[1], fa[2]).getRGB() & 0x00FFFFFF);
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		return new Rectangle(0, 0, src.getWidth(), src.getHeight());
	}

	@Override
	public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel dstCM) {
		if (dstCM == null)
			dstCM = src.getColorModel();
		// The new image has its own raster of the source's width and height, so pixel coordinates
		// map one to one.
		return new BufferedImage(dstCM, dstCM.createCompatibleWritableRaster(src.getWidth(), src.getHeight()),
				dstCM.isAlphaPremultiplied(), null);
	}

	@Override
	public Point2D getPoint2D(Point2D src, Point2D dst) {
		if (dst == null)
			dst = new Point2D.Double();
		// The filter never moves pixels, so each point maps to itself.
		dst.setLocation(src.getX(), src.getY());
		return dst;
	}

	@Override
	public RenderingHints getRenderingHints() {
		return null;
	}

	/**
	 * Read a block of pixels as packed ints, directly from the raster for int RGB types.
	 */
	public int[] getPixels(BufferedImage image, int x, int y, int w, int h, int[] pixels) {
		int type = image.getType();

		if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB) {
			return (int[]) image.getRaster().getDataElements(x, y, w, h, pixels);
		} else {
			// getRGB fills pixels row by row with a scanline stride of w, converted to default
			// ARGB.
			return image.getRGB(x, y, w, h, pixels, 0, w);
		}
	}

	public void setPixels(BufferedImage image, int x, int y, int w, int h, int[] pixels) {
		int type = image.getType();

		if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB) {
			image.getRaster().setDataElements(x, y, w, h, pixels);
		} else {
			image.setRGB(x, y, w, h, pixels, 0, w);
		}
	}
}
