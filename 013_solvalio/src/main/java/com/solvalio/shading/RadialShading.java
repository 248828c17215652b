/*
 * Rasterizes a shading defined by two circles into ARGB images. The constructor reads the circles,
 * the domain, the extend flags and the colour function, and precomputes the colours at both ends
 * of the domain. Each painting method bounds the area the circles cover, maps every device pixel
 * back into shading space and solves a quadratic for the parameter s of the circle through that
 * pixel. computeColor turns s into packed RGB for paintShading and fillShape, while fillPixel
 * writes raw components plus alpha for renderPattern. paintShading and fillShape use whatever
 * matrix setPatternMatrix has built up by the time they are called.
 */
package com.solvalio.shading;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.fonts.PageResources;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.render.RasterPattern;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.logging.Logger;
import com.solvalio.function.PdfFunction;
import com.solvalio.function.FunctionEvaluator;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Arrays;

public class RadialShading extends RasterPattern {
	/**
	 * Circle at s = 0. The circle for any s has centre startCenter + s·(endCenter − startCenter)
	 * and radius startRadius + s·(endRadius − startRadius).
	 */
	private Point2D.Double startCenter;
	private double startRadius;
	private Point2D.Double endCenter;
	private double endRadius;
	/**
	 * Maps s in [0,1] linearly onto the function input. It stays [0,1] unless the dictionary has a
	 * Domain entry.
	 */
	private float[] domain = new float[] { 0, 1 };
	/**
	 * Function output at domain[0], one entry per colour-space component, scaled by 255 and
	 * truncated. Only renderPattern and fillPixel use it.
	 */
	private int[] startColors;
	private int[] endColors;
	/**
	 * Packed colour from toRgb for the same domain ends, used by computeColor.
	 */
	private int startColor;
	private int endColor;
	/**
	 * Index 0 paints past the start circle (s < 0) and index 1 past the end circle (s > 1). Both
	 * are false unless Extend is present.
	 */
	private boolean[] extend = new boolean[2];
	private PdfColorSpace colorSpace;
	/**
	 * Maps shading space to the pixel space that paintShading and fillShape iterate over. The
	 * painting methods use its inverse.
	 */
	private AffineTransform matrix;
	private PdfFunction function;

	public RadialShading(PdfDictionary shadingDic, PageResources pageRes, PdfColorSpace clrSpace, AffineTransform matrix)
			throws PDFException {
		this.colorSpace = clrSpace;

		// Coords must hold six numbers in the order x0 y0 r0 x1 y1 r1.
		PdfArray coords = (PdfArray) shadingDic.get("Coords");
		startCenter = new Point2D.Double(ColorUtil.toDouble(coords.get(0)), ColorUtil.toDouble(coords.get(1)));
		startRadius = ColorUtil.toDouble(coords.get(2));
		endCenter = new Point2D.Double(ColorUtil.toDouble(coords.get(3)), ColorUtil.toDouble(coords.get(4)));
		endRadius = ColorUtil.toDouble(coords.get(5));
		// always keep a private copy, the matrix is modified by setPatternMatrix
		this.matrix = matrix == null ? new AffineTransform(RenderContext.DEFAULT_TRANSFORM) : new AffineTransform(matrix);

		// Only the first two Domain and Extend entries are read.
		PdfArray domAr = (PdfArray) shadingDic.get("Domain");
		if (domAr != null) {
			domain[0] = ColorUtil.toFloat(domAr.get(0));
			domain[1] = ColorUtil.toFloat(domAr.get(1));
		}

		PdfArray extAr = (PdfArray) shadingDic.get("Extend");
		if (extAr != null) {
			extend[0] = ColorUtil.toBoolean(extAr.get(0), false);
			extend[1] = ColorUtil.toBoolean(extAr.get(1), false);
		}

		// The function is evaluated once at each domain end. For example, a component of 0.5
		// becomes (int) 127.5 = 127. Entries past the number of values the function returns stay
		// 0.
		function = PdfFunction.parseFunction(shadingDic.get("Function"), pageRes);
		FunctionEvaluator func = function.createEvaluator();
		float[] colorComps = func.evaluate(new float[] { domain[0] }, null);
		startColors = new int[this.colorSpace.getNumComponents()];
		for (int i = 0; i < colorComps.length && i < startColors.length; ++i) {
			startColors[i] = (int) (colorComps[i] * 255);
		}
		startColor = this.colorSpace.toRgb(colorComps);

		colorComps = func.evaluate(new float[] { domain[1] }, null);
		endColors = new int[this.colorSpace.getNumComponents()];
		for (int i = 0; i < colorComps.length && i < endColors.length; ++i) {
			endColors[i] = (int) (colorComps[i] * 255);
		}
		endColor = this.colorSpace.toRgb(colorComps);
	}

	public void paintShading(RenderContext rc, Shape clip, AffineTransform xform) {
		// Pixel bounds of the clip in device space. An empty box means there is nothing to draw.
		Rectangle r = rc.getState().getTransform().createTransformedShape(clip).getBounds();

		if (r.width == 0 || r.height == 0) {
			return;
		}

		try {
			BufferedImage img = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
			int[] pixels = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();

			FunctionEvaluator func = function.createEvaluator();

			// The larger circle's extend colour is filled in first, so pixels outside clip2 still
			// show it. Pixels inside clip2 are overwritten below.
			if (startRadius > endRadius && extend[0]) {
				float[] colorComps = func.evaluate(new float[] { domain[0] }, null);
				Arrays.fill(pixels, colorSpace.toRgb(colorComps));
			} else if (startRadius < endRadius && extend[1]) {
				float[] colorComps = func.evaluate(new float[] { domain[1] }, null);
				Arrays.fill(pixels, colorSpace.toRgb(colorComps));
			}

			// Union of the two circles' bounding squares, mapped through matrix and cut to r. The
			// per-pixel loop only visits this box.
			Rectangle2D.Double startCircle = new Rectangle2D.Double(startCenter.x - startRadius, startCenter.y - startRadius, 2 * startRadius,
					2 * startRadius);
			startCircle.add(new Rectangle2D.Double(endCenter.x - endRadius, endCenter.y - endRadius, 2 * endRadius, 2 * endRadius));

			Rectangle clip2 = matrix.createTransformedShape(startCircle).getBounds();
			clip2 = clip2.intersection(r);

			// Setting |p − centre(s)|² = radius(s)² gives a·s² + b·s + c = 0, with a = |Δcentre|²
			// − Δr². Here b = −2·(p−c0)·Δcentre − 2·r0·Δr and c = |p−c0|² − r0².
			double cx = endCenter.x - startCenter.x;
			double cy = endCenter.y - startCenter.y;
			double cr = endRadius - startRadius;

			// a is 0 when the centre distance equals the radius difference; the equation is then
			// linear, and computeColor solves it as such.
			double a = cx * cx + cy * cy - cr * cr;
			// These are the parts of b and c that do not depend on the pixel, hoisted out of the
			// loop.
			double b0 = 2d * startRadius * (endRadius - startRadius);
			double c0 = startCenter.x * startCenter.x;
			double c1 = startCenter.y * startCenter.y;
			double c2 = startRadius * startRadius;

			double b1, b, c;

			AffineTransform ixform = matrix.createInverse();

			Point ip = new Point();
			Point2D.Double fp = new Point2D.Double();

			for (int y = clip2.y; y < clip2.height + clip2.y; y++) {
				// Start of row y in the image, whose origin is (r.x, r.y). Column x is therefore
				// at offset x − r.x.
				int f = (y - r.y) * r.width;
				for (int x = clip2.x; x < clip2.x + clip2.width; x++) {
					ip.x = x;
					ip.y = y;

					ixform.transform(ip, fp);

					// Example with both centres at (0,0), r0 = 0 and r1 = 10. Then a = −100, and
					// the point (5,0) gives b = 0 and c = 25.
					b1 = -2 * (endCenter.x - startCenter.x) * (fp.x - startCenter.x);
					b = b1 + -2 * (endCenter.y - startCenter.y) * (fp.y - startCenter.y) - b0;

					c = fp.x * fp.x - 2 * fp.x * startCenter.x + c0;
					c += fp.y * fp.y - 2 * fp.y * startCenter.y + c1;
					c -= c2;

					pixels[f + x - r.x] = computeColor(a, b, c, domain[0], domain[1], func);
				}
			}

			// The image already holds device pixels, so it is drawn under the base transform. The
			// caller's transform is put back afterwards.
			AffineTransform axform = rc.graphics.getTransform();
			rc.graphics.setTransform(rc.getBaseTransform());

			rc.drawImage(img, r.x, r.y);

			// restore the previous transform
			rc.graphics.setTransform(axform);

		} catch (PDFException e) {
			// If a function evaluation fails or the matrix is singular, the error is logged and
			// nothing is drawn, because drawImage comes after the loop.
			Logger.log(e);
		} catch (NoninvertibleTransformException e) {
			Logger.log(e);
		}
	}

	/**
	 * Works in device pixels within clip. xform maps the circle bounds into device space, and
	 * oxform maps each device pixel back to shading space. The returned image is clip.width by
	 * clip.height.
	 */
	@Override
	public BufferedImage renderPattern(Rectangle clip, AffineTransform xform, AffineTransform oxform) throws NoninvertibleTransformException, PDFException {

		// Holds numComponents ints (0–255) per pixel in row order, plus one alpha byte per pixel.
		// Pixels no case writes keep zero components and zero alpha.
		int[] fpixels = new int[clip.width * clip.height * colorSpace.getNumComponents()];
		byte[] fapixels = new byte[clip.width * clip.height];

		FunctionEvaluator func = function.createEvaluator();

		// The fill loop ends exactly, because startColors and endColors have numComponents entries
		// and fpixels.length is a multiple of that.
		if (startRadius > endRadius && extend[0]) {
			int ind = 0;
			while (ind < fpixels.length) {
				for (int comp = 0; comp < startColors.length; ++comp) {
					fpixels[ind++] = startColors[comp];
				}
			}

			Arrays.fill(fapixels, (byte) 0xFF);

		} else if (startRadius < endRadius && extend[1]) {
			int ind = 0;
			while (ind < fpixels.length) {
				for (int comp = 0; comp < endColors.length; ++comp) {
					fpixels[ind++] = endColors[comp];
				}
			}

			Arrays.fill(fapixels, (byte) 0xFF);
		}

		Rectangle2D.Double startCircle = new Rectangle2D.Double(startCenter.x - startRadius, startCenter.y - startRadius, 2 * startRadius, 2 * startRadius);
		startCircle.add(new Rectangle2D.Double(endCenter.x - endRadius, endCenter.y - endRadius, 2 * endRadius, 2 * endRadius));

		Rectangle clip2 = xform.createTransformedShape(startCircle).getBounds();
		clip2 = clip2.intersection(clip);

		double cx = endCenter.x - startCenter.x;
		double cy = endCenter.y - startCenter.y;
		double cr = endRadius - startRadius;

		double a = cx * cx + cy * cy - cr * cr;
		double b0 = 2d * startRadius * (endRadius - startRadius);
		double c0 = startCenter.x * startCenter.x;
		double c1 = startCenter.y * startCenter.y;
		double c2 = startRadius * startRadius;

		double b1, b, c;

		Point ip = new Point();
		Point2D.Float fp = new Point2D.Float();

		int pixelsPerPixel = colorSpace.getNumComponents();
		for (int y = clip2.y; y < clip2.height + clip2.y; y++) {
			// fi indexes the pixel in fapixels, and fti its first component in fpixels, starting
			// at column clip2.x.
			int fi = (y - clip.y) * clip.width + (clip2.x - clip.x);
			int fti = fi * pixelsPerPixel;
			for (int x = clip2.x; x < clip2.x + clip2.width; x++) {
				ip.x = x;
				ip.y = y;

				oxform.transform(ip, fp);

				b1 = -2 * (endCenter.x - startCenter.x) * (fp.x - startCenter.x);
				b = b1 + -2 * (endCenter.y - startCenter.y) * (fp.y - startCenter.y) - b0;

				c = fp.x * fp.x - 2 * fp.x * startCenter.x + c0;
				c += fp.y * fp.y - 2 * fp.y * startCenter.y + c1;
				c -= c2;

				fillPixel((float) a, (float) b, (float) c, domain[0], domain[1], func, fpixels, fti, fapixels, fi);

				fti += pixelsPerPixel;
				++fi;
			}
		}

		BufferedImage fimg = new BufferedImage(clip.width, clip.height, BufferedImage.TYPE_INT_ARGB);
		int[] fprs = ((DataBufferInt) (fimg.getRaster().getDataBuffer())).getData();
		// Converts the component array to ARGB with 8 bits per component.
		colorSpace.writeArgbInts(fpixels, clip.width, clip.height, 8, fprs, 0);

		// (int)(byte) 0xFF is −1, and −1 << 24 is 0xFF000000, so written pixels become opaque. A
		// zero byte leaves the conversion result unchanged.
		for (int i = 0; i < fapixels.length; ++i) {
			fprs[i] |= ((int) fapixels[i] << 24);
		}

		return fimg;
	}

	/**
	 * Like paintShading, but it starts from the graphics transform and adds the base transform
	 * between matrix and device space.
	 */
	public void fillShape(RenderContext rc, Shape clip) {
		AffineTransform xform = rc.graphics.getTransform();
		Shape cp = xform.createTransformedShape(clip);
		Rectangle r = cp.getBounds();

		if (r.width == 0 || r.height == 0) {
			return;
		}

		try {
			BufferedImage img = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
			int[] pixels = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();

			FunctionEvaluator func = function.createEvaluator();

			if (startRadius > endRadius && extend[0]) {
				float[] colorComps = func.evaluate(new float[] { domain[0] }, null);
				Arrays.fill(pixels, colorSpace.toRgb(colorComps));
			} else if (startRadius < endRadius && extend[1]) {
				float[] colorComps = func.evaluate(new float[] { domain[1] }, null);
				Arrays.fill(pixels, colorSpace.toRgb(colorComps));
			}

			Rectangle2D.Double startCircle = new Rectangle2D.Double(startCenter.x - startRadius, startCenter.y - startRadius, 2 * startRadius,
					2 * startRadius);
			startCircle.add(new Rectangle2D.Double(endCenter.x - endRadius, endCenter.y - endRadius, 2 * endRadius, 2 * endRadius));

			// Circle bounds go through matrix first and then the base transform, to match the
			// inverse chain below.
			Rectangle clip2 = rc.getBaseTransform().createTransformedShape(matrix.createTransformedShape(startCircle)).getBounds();
			clip2 = clip2.intersection(r);

			double cx = endCenter.x - startCenter.x;
			double cy = endCenter.y - startCenter.y;
			double cr = endRadius - startRadius;

			double a = cx * cx + cy * cy - cr * cr;
			double b0 = 2d * startRadius * (endRadius - startRadius);
			double c0 = startCenter.x * startCenter.x;
			double c1 = startCenter.y * startCenter.y;
			double c2 = startRadius * startRadius;

			double b1, b, c;

			// Concatenating gives M⁻¹·B⁻¹, so a device pixel is undone through the base transform
			// first and then through matrix.
			AffineTransform ixform = matrix.createInverse();
			ixform.concatenate(rc.getBaseTransform().createInverse());

			Point ip = new Point();
			Point2D.Double fp = new Point2D.Double();

			for (int y = clip2.y; y < clip2.height + clip2.y; y++) {
				int f = (y - r.y) * r.width;
				for (int x = clip2.x; x < clip2.x + clip2.width; x++) {
					ip.x = x;
					ip.y = y;

					ixform.transform(ip, fp);

					b1 = -2 * (endCenter.x - startCenter.x) * (fp.x - startCenter.x);
					b = b1 + -2 * (endCenter.y - startCenter.y) * (fp.y - startCenter.y) - b0;

					c = fp.x * fp.x - 2 * fp.x * startCenter.x + c0;
					c += fp.y * fp.y - 2 * fp.y * startCenter.y + c1;
					c -= c2;

					pixels[f + x - r.x] = computeColor(a, b, c, domain[0], domain[1], func);
				}
			}

			AffineTransform axform = rc.graphics.getTransform();
			// Pixels are already in device space, so the image is drawn under the default
			// transform.
			rc.graphics.setTransform(RenderContext.DEFAULT_TRANSFORM);

			rc.drawImage(img, r.x, r.y);

			// restore the previous transform
			rc.graphics.setTransform(axform);
		} catch (PDFException e) {
			Logger.log(e);
		} catch (NoninvertibleTransformException e) {
			Logger.log(e);
		}
	}

	/**
	 * Returns packed RGB for one pixel from its coefficients. A root s in [0,1] maps onto the
	 * domain; otherwise the extend flags choose an end colour. The result is 0 if nothing applies.
	 */
	private int computeColor(double a, double b, double c, float domainLow, float domainHigh, FunctionEvaluator func) throws PDFException {
		float[] domv = new float[1];

		// In the example above, dis = 0 − 4·(−100)·25 = 10000. That gives s1 = −0.5 and s2 = 0.5,
		// so only s2 is in range and the input is domainLow + 0.5·(domainHigh − domainLow).
		double dis = b * b - 4 * a * c;
		if (dis >= 0) {
			// When a is 0 both roots are the same linear solution −c/b.
			double s1 = a == 0 ? -c / b : (-b + Math.sqrt(dis)) / (2 * a);
			double s2 = a == 0 ? -c / b : (-b - Math.sqrt(dis)) / (2 * a);

			// Circles with larger s are painted over smaller ones, so the larger s decides the
			// colour.
			if (s1 >= 0 && s1 <= 1 && s2 >= 0 && s2 <= 1) {
				// Both roots are in range, use the larger one
				domv[0] = (float) ((s1 > s2 ? s1 : s2) * (domainHigh - domainLow) + domainLow);
				float[] comps = func.evaluate(domv, null);
				return colorSpace.toRgb(comps);
			} else if (s1 >= 0 && s1 <= 1) {
				domv[0] = (float) (s1 * (domainHigh - domainLow) + domainLow);
				float[] comps = func.evaluate(domv, null);
				return colorSpace.toRgb(comps);
			} else if (s2 >= 0 && s2 <= 1) {
				domv[0] = (float) (s2 * (domainHigh - domainLow) + domainLow);
				float[] comps = func.evaluate(domv, null);
				return colorSpace.toRgb(comps);
			}

			// Neither root is in [0,1], so the larger one is tested against the extended regions.
			// An extended circle only counts if its radius at s is not negative.
			double s = s1 > s2 ? s1 : s2;
			if (s < 0) {
				if (extend[0]) {
					if (startRadius + s * (endRadius - startRadius) >= 0) {
						return startColor;
					}
					if (extend[1]) {
						return endColor;
					}
				}
			} else {
				if (extend[1]) {
					if (startRadius + s * (endRadius - startRadius) >= 0) {
						return endColor;
					}
					if (extend[0]) {
						return startColor;
					}
				}
			}
		} else {
			// A negative discriminant means no circle passes through the point. Only the region
			// outside the larger circle can then be coloured, if that circle is extended.
			if (startRadius > endRadius && extend[0]) {
				return startColor;
			} else if (startRadius < endRadius && extend[1]) {
				return endColor;
			}
		}

		// In the ARGB images of paintShading and fillShape, 0 has zero alpha. It also overwrites
		// any extend pre-fill at that pixel.
		return 0;
	}

	/**
	 * Same case analysis as computeColor, but it writes the function's components scaled by 255 at
	 * fti and sets the alpha byte at fi. Where no case applies, the pixel is left untouched.
	 */
	private void fillPixel(float a, float b, float c, float domainLow, float domainHigh, FunctionEvaluator func, int[] fpixels, int fti, byte[] fapixels, int fi)
			throws PDFException {

		float[] domv = new float[1];

		double dis = b * b - 4 * a * c;
		if (dis >= 0) {
			double s1 = a == 0 ? -c / b : (-b + Math.sqrt(dis)) / (2 * a);
			double s2 = a == 0 ? -c / b : (-b - Math.sqrt(dis)) / (2 * a);

			if (s1 >= 0 && s1 <= 1 && s2 >= 0 && s2 <= 1) {
				// Both roots are in range, use the larger one
				domv[0] = (float) ((s1 > s2 ? s1 : s2) * (domainHigh - domainLow) + domainLow);
				float[] comps = func.evaluate(domv, null);
				// Writes at most numComponents values, so a function returning more values cannot
				// spill into the next pixel.
				for (int comp = 0; comp < comps.length && comp < colorSpace.getNumComponents(); ++comp) {
					fpixels[fti++] = (int) (comps[comp] * 255);
				}

				fapixels[fi] = (byte) 0xFF;
				return;
			} else if (s1 >= 0 && s1 <= 1) {
				domv[0] = (float) (s1 * (domainHigh - domainLow) + domainLow);
				float[] comps = func.evaluate(domv, null);
				for (int comp = 0; comp < comps.length && comp < colorSpace.getNumComponents(); ++comp) {
					fpixels[fti++] = (int) (comps[comp] * 255);
				}

				fapixels[fi] = (byte) 0xFF;
				return;
			} else if (s2 >= 0 && s2 <= 1) {
				domv[0] = (float) (s2 * (domainHigh - domainLow) + domainLow);
				float[] comps = func.evaluate(domv, null);
				for (int comp = 0; comp < comps.length && comp < colorSpace.getNumComponents(); ++comp) {
					fpixels[fti++] = (int) (comps[comp] * 255);
				}

				fapixels[fi] = (byte) 0xFF;
				return;
			}

			double s = s1 > s2 ? s1 : s2;
			if (s < 0) {
				if (extend[0]) {
					if (startRadius + s * (endRadius - startRadius) >= 0) {
						for (int comp = 0; comp < startColors.length; ++comp) {
							fpixels[fti++] = startColors[comp];
						}
						fapixels[fi] = (byte) 0xFF;
						return;
					}
					if (extend[1]) {
						for (int comp = 0; comp < endColors.length; ++comp) {
							fpixels[fti++] = endColors[comp];
						}
						fapixels[fi] = (byte) 0xFF;
						return;
					}
				}
			} else {
				if (extend[1]) {
					if (startRadius + s * (endRadius - startRadius) >= 0) {
						for (int comp = 0; comp < endColors.length; ++comp) {
							fpixels[fti++] = endColors[comp];
						}
						fapixels[fi] = (byte) 0xFF;
						return;
					}
					if (extend[0]) {
						for (int comp = 0; comp < startColors.length; ++comp) {
							fpixels[fti++] = startColors[comp];
						}
						fapixels[fi] = (byte) 0xFF;
						return;
					}
				}
			}
		} else {
			// No circle passes through the point here, so the larger circle's extend colour is
			// used, as in computeColor.
			if (startRadius > endRadius && extend[0]) {
				int[] colorComps = startColors;
				for (int comp = 0; comp < colorComps.length; ++comp) {
					fpixels[fti++] = colorComps[comp];
				}
				fapixels[fi] = (byte) 0xFF;
				return;
			} else if (startRadius < endRadius && extend[1]) {
				int[] colorComps = endColors;
				for (int comp = 0; comp < colorComps.length; ++comp) {
					fpixels[fti++] = colorComps[comp];
				}
				fapixels[fi] = (byte) 0xFF;
				return;
			}
		}
	}

	@Override
	public PdfColorSpace getShading() {
		return colorSpace;
	}

	@Override
	public void setPatternMatrix(AffineTransform affineTransform) {
		// Concatenates onto the private copy, so each call compounds the previous ones and the
		// caller's matrix is never changed.
		matrix.concatenate(affineTransform);
	}

	@Override
	public AffineTransform getPatternMatrix() {
		// Returns the live internal object, so changes made by callers affect later painting.
		return matrix;
	}

}
