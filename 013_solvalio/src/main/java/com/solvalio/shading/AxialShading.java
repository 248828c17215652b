/*
 * Renders an axial shading, a colour ramp along the line from (x0,y0) to (x1,y1). The constructor
 * reads Coords, BBox, Domain, Function and Extend, precomputes the squared axis length and the
 * colours used beyond each end, and decides whether the transformed axis is level or upright.
 * Rendering maps each device pixel back through inverted transforms into shading space, projects
 * it onto the axis and evaluates the function there. When the axis is level or upright, one row or
 * column is evaluated and copied. setPatternMatrix changes the shared transform and flags, so it
 * must come before rendering to take effect.
 */
package com.solvalio.shading;

import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.function.PdfFunction;
import com.solvalio.function.FunctionEvaluator;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.render.RasterPattern;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.fonts.PageResources;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class AxialShading extends RasterPattern {
	/**
	 * Axis endpoints x0, y0, x1, y1 in shading space; every projection measures from coords[0],
	 * coords[1].
	 */
	private double[] coords = new double[4];
	private Rectangle2D bbox;

	private double[] domain = new double[] { 0, 1 };
	private PdfColorSpace colorSpace;
	private PdfFunction function;
	/**
	 * Squared axis length, the divisor of every projection; equal endpoints make it zero, so each
	 * projection is 0/0 = NaN and lands in the past-the-end branch.
	 */
	private final double axisLengthSq;

	/**
	 * Packed colour for points before the start, or 0 (a fully transparent pixel in an ARGB image)
	 * when Extend[0] is absent or false.
	 */
	private int extendStartColor;
	/**
	 * Function output at the start scaled to 0..255 per component; null tells shadePoint to reject
	 * points before the start.
	 */
	private int[] extendStartRgb;
	private int extendEndColor;
	private int[] extendEndRgb;
	/**
	 * At most one of horizontal and vertical is true, since vertical requires !horizontal; both
	 * false selects the per-pixel path.
	 */
	private boolean horizontal = false;
	private boolean vertical = false;
	private AffineTransform transform;

	public AxialShading(PdfDictionary shadingDict, PageResources fontData, PdfColorSpace colorSpace, AffineTransform matrix) throws PDFException {
		this.colorSpace = colorSpace;

		PdfArray coordsArr = (PdfArray) shadingDict.get("Coords");
		coords[0] = ColorUtil.toDouble(coordsArr.get(0));
		coords[1] = ColorUtil.toDouble(coordsArr.get(1));
		coords[2] = ColorUtil.toDouble(coordsArr.get(2));
		coords[3] = ColorUtil.toDouble(coordsArr.get(3));

		bbox = PdfConverter.toRectangle((PdfArray) shadingDict.get("BBox"));

		// A copy, so concatenating in setPatternMatrix never alters the caller's matrix.
		transform = matrix == null ? new AffineTransform(RenderContext.IDENTITY) : new AffineTransform(matrix);

		// examine coords to determine if we're doing a horizontal or vertical
		// shading
		if (matrix != null) {
			// With a null matrix the flags stay false here, so even an axis-aligned shading is
			// shaded per pixel until setPatternMatrix runs.
			updateDirection();
		}

		// Without a Domain entry the field keeps its initial range 0 to 1.
		PdfArray domainArr = (PdfArray) shadingDict.get("Domain");
		if (domainArr != null) {
			domain[0] = ColorUtil.toDouble(domainArr.get(0));
			domain[1] = ColorUtil.toDouble(domainArr.get(1));
		}

		function = PdfFunction.parseFunction(shadingDict.get("Function"), fontData);
		// Must follow the coords reads above, since it is built from them.
		axisLengthSq = Math.pow(coords[2] - coords[0], 2) + Math.pow(coords[3] - coords[1], 2);

		PdfArray extendArr = (PdfArray) shadingDict.get("Extend");
		// The start colour is evaluated once here at domain[0]; a component of 0.5 becomes (int)
		// 127.5 = 127.
		if (extendArr != null && ColorUtil.toBoolean(extendArr.get(0), false)) {
			float[] extendColor = function.createEvaluator().evaluate(new float[] { (float) domain[0] }, null);
			extendStartColor = this.colorSpace.toRgb(extendColor);
			extendStartRgb = new int[extendColor.length];
			for (int i = 0; i < extendColor.length; i++) {
				extendStartRgb[i] = (int) (extendColor[i] * 255f);
			}
		} else {
			extendStartColor = 0;
			extendStartRgb = null;
		}

		// Same as above for the end of the axis, evaluated at domain[1].
		if (extendArr != null && ColorUtil.toBoolean(extendArr.get(1), false)) {
			float[] extendColor = function.createEvaluator().evaluate(new float[] { (float) domain[1] }, null);
			extendEndColor = this.colorSpace.toRgb(extendColor);
			extendEndRgb = new int[extendColor.length];
			for (int i = 0; i < extendColor.length; i++) {
				extendEndRgb[i] = (int) (extendColor[i] * 255f);
			}
		} else {
			extendEndColor = 0;
			extendEndRgb = null;
		}
	}

	public double[] getCoords() {
		return coords;
	}

	@Override
	public BufferedImage renderPattern(Rectangle patternBounds, AffineTransform transToPattern, AffineTransform at) throws NoninvertibleTransformException, PDFException {
		Rectangle pb = patternBounds;

		// store pixel data in an integer array
		int components = colorSpace.getNumComponents();
		// Holds components interleaved per pixel, row by row.
		int[] pixelVals = new int[pb.width * pb.height * components];
		// Zero-initialised, so every pixel that shadePoint rejects stays transparent.
		byte[] alphaVals = new byte[pb.width * pb.height];

		// get a FunctionEvaluator instance
		FunctionEvaluator sf = function.createEvaluator();

		// The fill helpers take at directly as the device-to-shading mapping.
		if (horizontal) {
			fillColumnsAlpha(pb, pixelVals, components, alphaVals, at, sf);
		} else if (vertical) {
			fillRowsAlpha(pb, pixelVals, components, alphaVals, at, sf);
		} else {
			fillPixelsAlpha(pb, pixelVals, components, alphaVals, at, sf);
		}

		BufferedImage img = new BufferedImage(pb.width, pb.height, BufferedImage.TYPE_INT_ARGB);
		DataBufferInt patternBuffer = (DataBufferInt) img.getRaster().getDataBuffer();
		int[] patternPixels = patternBuffer.getData();

		colorSpace.writeArgbInts(pixelVals, pb.width, pb.height, 8, patternPixels, 0);

		// copy over alpha information
		for (int i = 0; i < alphaVals.length; i++) {
			// A byte 0xFF is -1 as an int and -1 << 24 is 0xFF000000, making the pixel opaque; a 0
			// byte leaves the written alpha unchanged.
			patternPixels[i] |= alphaVals[i] << 24;
		}

		return img;
	}

	public void fillShape(RenderContext rc, Shape s) {
		Shape dev = rc.graphics.getTransform().createTransformedShape(s);

		// intersect dev shape with the bbox of the Shading (disabled if
		// there is no bbox)
		if (bbox != null && transform != null) {
			Area devArea = new Area(dev);
			// The bbox goes through the shading transform and then the base transform so both
			// shapes are in device space before intersecting.
			Area bArea = new Area(rc.getBaseTransform().createTransformedShape(transform.createTransformedShape(bbox)));
			devArea.intersect(bArea);
			dev = devArea;
		}

		Rectangle bounds = dev.getBounds();
		// Nothing is visible, and a BufferedImage with zero width or height would throw
		// IllegalArgumentException.
		if (bounds.width == 0 || bounds.height == 0)
			return;

		// Create a buffered image large enough to contain the shape
		BufferedImage img = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);

		DataBufferInt patternBuffer = (DataBufferInt) img.getRaster().getDataBuffer();
		int[] patternPixels = patternBuffer.getData();

		// get a FunctionEvaluator instance
		FunctionEvaluator sf = function.createEvaluator();

		try {
			// maps device pixels back into shading space
			AffineTransform surfAt = transform.createInverse();
			// Applied to a device point this runs the inverse base transform first, then the
			// inverse shading transform.
			surfAt.concatenate(rc.getBaseTransform().createInverse());

			if (horizontal) {
				fillColumns(bounds, patternPixels, surfAt, sf);
			} else if (vertical) {
				fillRows(bounds, patternPixels, surfAt, sf);
			} else {
				fillPixels(bounds, patternPixels, surfAt, sf);
			}

			AffineTransform oldAt = rc.graphics.getTransform();
			// Image pixels already sit in device space, so drawing under identity places pixel
			// (0,0) at bounds.x, bounds.y; the old transform is restored afterwards.
			rc.graphics.setTransform(RenderContext.IDENTITY);
			rc.drawImage(img, bounds.x, bounds.y);
			rc.graphics.setTransform(oldAt);
		} catch (PDFException e) {
			// On failure the error is logged and the shape is left unfilled.
			Logger.log(e);
		} catch (Throwable e) {
			Logger.log(e);
		}
	}

	public void fillShapeWithTransform(RenderContext rc, Shape s, AffineTransform at) {
		// Combines the graphics-state transform with at; the shape, image bounds and final draw
		// all use this space.
		AffineTransform localAt = new AffineTransform(rc.getGraphicsState().getTransform());
		localAt.concatenate(at);
		Shape dev = localAt.createTransformedShape(s);

		// intersect dev shape with the bbox of the Shading (disabled if
		// there is no bbox)
		if (bbox != null && transform != null) {
			Area devArea = new Area(dev);
			// Unlike fillShape, the bbox goes through the shading transform only, with no base
			// transform.
			Area bArea = new Area(transform.createTransformedShape(bbox));
			devArea.intersect(bArea);
			dev = devArea;
		}

		Rectangle bounds = dev.getBounds();
		if (bounds.width == 0 || bounds.height == 0)
			return;

		
		// Create a buffered image large enough to contain the shape
		BufferedImage img = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);

		DataBufferInt patternBuffer = (DataBufferInt) img.getRaster().getDataBuffer();
		int[] patternPixels = patternBuffer.getData();

		// get a FunctionEvaluator instance
		FunctionEvaluator sf = function.createEvaluator();

		try {
			AffineTransform surfAt;
			// Only the shading transform is inverted, so pixels in localAt space go straight into
			// shading space.
			surfAt = transform.createInverse();
			
			if (horizontal) {
				fillColumns(bounds, patternPixels, surfAt, sf);
			} else if (vertical) {
				fillRows(bounds, patternPixels, surfAt, sf);
			} else {
				fillPixels(bounds, patternPixels, surfAt, sf);
			}

			AffineTransform oldAt = rc.graphics.getTransform();
			AffineTransform newAt = rc.graphics.getTransform();
			// Concatenating localAt's inverse onto the current graphics transform draws the image
			// in the space of the untransformed shape.
			newAt.concatenate(localAt.createInverse());
			rc.graphics.setTransform(newAt);
			rc.drawImage(img, bounds.x, bounds.y);
			rc.graphics.setTransform(oldAt);
		} catch (PDFException e) {
			Logger.log(e);
		} catch (Throwable e) {
			Logger.log(e);
		}
	}

	/**
	 * Writes function output scaled to 0..255 into rgb, which must hold at least as many entries
	 * as the function returns; returns false when the point falls off an unextended end.
	 */
	public boolean shadePoint(double surfX, double surfY, FunctionEvaluator sf, int[] rgb) throws PDFException {
		float[] input = new float[1];
		double position;

		// Projection onto the axis: coords (0,0,10,0) and point (2.5,7) give (10*2.5 + 0*7)/100 =
		// 0.25, and domain [2,4] then gives input 2 + 2*0.25 = 2.5.
		position = (((coords[2] - coords[0]) * (surfX - coords[0])) + ((coords[3] - coords[1]) * (surfY - coords[1]))) / axisLengthSq;

		if (position >= 0 && position <= 1.0) {
			input[0] = (float) (domain[0] + ((domain[1] - domain[0]) * position));

			float[] output = sf.evaluate(input, null);
			for (int i = 0; i < output.length; i++) {
				rgb[i] = (int) (output[i] * 255f);
			}

			return true;
		} else if (position < 0) {
			if (extendStartRgb != null) {
				for (int i = 0; i < extendStartRgb.length; i++) {
					rgb[i] = extendStartRgb[i];
				}

				return true;
			} else {
				return false;
			}
		} else {
			if (extendEndRgb != null) {
				for (int i = 0; i < extendEndRgb.length; i++) {
					rgb[i] = extendEndRgb[i];
				}

				return true;
			} else {
				// fail silently. This is valid.
				return false;
			}
		}
	}

	/**
	 * Same projection as shadePoint but returns a packed colour from colorSpace.toRgb; off the
	 * axis it returns the stored extend colours, 0 when not extended.
	 */
	public int pointColor(double surfX, double surfY, FunctionEvaluator sf) throws PDFException {
		float[] input = new float[1];
		double position;

		position = (((coords[2] - coords[0]) * (surfX - coords[0])) + ((coords[3] - coords[1]) * (surfY - coords[1]))) / axisLengthSq;

		if (position >= 0 && position <= 1.0) {
			input[0] = (float) (domain[0] + ((domain[1] - domain[0]) * position));

			float[] colorComponents = sf.evaluate(input, null);
			int rgb = colorSpace.toRgb(colorComponents);

			return rgb;
		} else if (position < 0) {
			return extendStartColor;
		} else {
			return extendEndColor;
		}
	}

	/**
	 * If the extents are horizontal, we need only calculate a single line of
	 * pixels and then copy it for the rest of the area
	 */
	private void fillColumns(Rectangle b, int[] patternPixels, AffineTransform surfAt, FunctionEvaluator sf) throws PDFException {
		Point devPoint = new Point();
		Point2D.Double surfPoint = new Point2D.Double();
		int rgb;

		// store pixel data in an integer array
		for (int i = 0; i < b.getWidth(); i++) {
			// we need to test every x value
			devPoint.x = i + b.x;
			// Each column takes the colour at its top pixel; the horizontal flag is what lets
			// every row of a column share it.
			devPoint.y = b.y;

			surfAt.transform(devPoint, surfPoint);
			rgb = pointColor(surfPoint.x, surfPoint.y, sf);

			// populate a column of pixels with the same color
			for (int j = 0; j < b.getHeight(); j++) {
				// Row-major index: pixel (column i, row j) lives at j * width + i.
				patternPixels[(int) (j * b.width + i)] = rgb;
			}
		}
	}

	/**
	 * Column variant of fillColumns for renderPattern, writing components and alpha instead of
	 * packed colours.
	 */
	private void fillColumnsAlpha(Rectangle b, int[] patternPixels, int components, byte[] alphaVals, AffineTransform surfAt, FunctionEvaluator sf)
			throws PDFException {
		Point devPoint = new Point();
		Point2D.Double surfPoint = new Point2D.Double();
		boolean errorState = false;

		int[] rgb = new int[components];

		// store pixel data in an integer array
		for (int i = 0; i < b.getWidth(); i++) {
			// we need to test every x value
			devPoint.x = i + b.x;
			devPoint.y = b.y;

			surfAt.transform(devPoint, surfPoint);
			errorState = !shadePoint(surfPoint.x, surfPoint.y, sf, rgb);

			// populate a column of pixels with the same color
			int rgbOffset = (int) (i * components);
			int alphaOffset = (int) (i);

			// A rejected column keeps zero components and zero alpha.
			if (errorState) {
				continue;
			}

			for (int j = 0; j < b.getHeight(); j++) {
				for (int k = 0; k < components; k++) {
					patternPixels[rgbOffset + k] = rgb[k];
				}
				alphaVals[alphaOffset] = (byte) 0xFF;

				// Steps one row down in both arrays, whose strides differ by the component count.
				rgbOffset += b.width * components;
				alphaOffset += b.width;
			}
		}
	}

	/**
	 * Each row takes the colour at its leftmost pixel and copies it across the row.
	 */
	private void fillRowsAlpha(Rectangle b, int[] patternPixels, int components, byte[] alphaVals, AffineTransform surfAt, FunctionEvaluator sf)
			throws PDFException {
		Point devPoint = new Point();
		Point2D.Double surfPoint = new Point2D.Double();
		boolean errorState = false;

		int[] rgb = new int[components];

		// store pixel data in an integer array
		for (int i = 0; i < b.getHeight(); i++) {
			// we need to test every y value
			devPoint.x = b.x;
			devPoint.y = i + b.y;

			surfAt.transform(devPoint, surfPoint);
			errorState = !shadePoint(surfPoint.x, surfPoint.y, sf, rgb);

			if (errorState) {
				continue;
			}

			// populate a row of pixels with the same color
			int offset = i * b.width * components;
			int alphaOffset = i * b.width;
			for (int j = 0; j < b.width; j++) {
				for (int k = 0; k < components; k++) {
					patternPixels[offset++] = rgb[k];
				}
				alphaVals[alphaOffset++] = (byte) 0xFF;
			}
		}
	}

	/**
	 * Packed-colour counterpart of fillRowsAlpha used by fillShape and fillShapeWithTransform.
	 */
	private void fillRows(Rectangle b, int[] patternPixels, AffineTransform surfAt, FunctionEvaluator sf) throws PDFException {
		Point devPoint = new Point();
		Point2D.Double surfPoint = new Point2D.Double();
		int rgb;

		// store pixel data in an integer array
		for (int i = 0; i < b.getHeight(); i++) {
			// we need to test every y value
			devPoint.x = b.x;
			devPoint.y = i + b.y;

			surfAt.transform(devPoint, surfPoint);
			rgb = pointColor(surfPoint.x, surfPoint.y, sf);

			// populate a row of pixels with the same color
			int offset = i * b.width;
			for (int j = 0; j < b.width; j++) {
				patternPixels[offset + j] = rgb;
			}
		}
	}

	/**
	 * Evaluates every pixel separately, for axes neither level nor upright.
	 */
	private void fillPixelsAlpha(Rectangle b, int[] patternPixels, int components, byte[] alphaVals, AffineTransform surfAt, FunctionEvaluator sf)
			throws PDFException {
		Point devPoint = new Point();
		Point2D.Double surfPoint = new Point2D.Double();

		int[] rgb = new int[components];

		// shade every pixel separately
		for (int i = 0; i < b.height; i++) {
			int rgbOffset = i * b.width * components;
			int alphaOffset = i * b.width;
			for (int j = 0; j < b.width; j++) {
				devPoint.x = j + b.x;
				devPoint.y = i + b.y;

				surfAt.transform(devPoint, surfPoint);
				if (shadePoint(surfPoint.x, surfPoint.y, sf, rgb)) {
					for (int k = 0; k < components; k++) {
						patternPixels[rgbOffset + k] = rgb[k];
					}
					alphaVals[alphaOffset] = (byte) 0xFF;
				}

				// Offsets advance even for rejected pixels so later pixels stay aligned with their
				// array slots.
				rgbOffset += components;
				alphaOffset++;
			}
		}
	}

	/**
	 * Per-pixel packed-colour fill; off-axis points get the extend colour or 0.
	 */
	private void fillPixels(Rectangle b, int[] patternPixels, AffineTransform surfAt, FunctionEvaluator sf) throws PDFException {
		Point devPoint = new Point();
		Point2D.Double surfPoint = new Point2D.Double();

		// store pixel data in an integer array
		for (int i = 0; i < b.height; i++) {
			int offset = i * b.width;
			for (int j = 0; j < b.width; j++) {
				devPoint.x = j + b.x;
				devPoint.y = i + b.y;

				surfAt.transform(devPoint, surfPoint);
				patternPixels[offset + j] = pointColor(surfPoint.x, surfPoint.y, sf);
			}
		}
	}

	@Override
	public PdfColorSpace getShading() {
		return colorSpace;
	}

	@Override
	public void setPatternMatrix(AffineTransform patternMatrix) {
		// Concatenates in place, so repeated calls accumulate; the horizontal and vertical flags
		// are recomputed from the resulting matrix.
		transform.concatenate(patternMatrix);
		updateDirection();
	}

	private void updateDirection() {
		double[] xLine = new double[4];
		// Maps both endpoints in one call, writing x0', y0', x1', y1' into xLine.
		transform.transform(coords, 0, xLine, 0, 2);
		// Exact double equality: coords (0,0,10,0) under identity give equal y values, so
		// horizontal; a rotation that leaves a tiny difference falls to the per-pixel path.
		horizontal = xLine[1] == xLine[3];
		vertical = !horizontal && xLine[0] == xLine[2];
	}

	@Override
	public AffineTransform getPatternMatrix() {
		// Returns the live transform, so changes made through it affect later rendering but not
		// the direction flags.
		return transform;
	}

}
