/*
 * Turns a shading dictionary or a tiling pattern stream into a Paint whose pixels are computed on
 * demand. createContext joins the device transform with matrix and inverts it, then maps each
 * pixel centre back into shading or pattern space. Those points are coloured from a tile or from
 * shade. A pattern's cell is parsed once in the constructor and replayed into a fresh tile by each
 * createContext call, in the colour last given to setColor when uncoloured. Axial and radial
 * colours come from a lookup table filled on first use.
 */
package com.solvalio.render.shading;

import com.solvalio.function.FunctionEvaluator;
import com.solvalio.function.FunctionFactory;
import com.solvalio.function.MultiOutputFunction;
import com.solvalio.function.PdfFunction;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentStreamParser;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.render.ops.Operation;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Vector;

/**
 * A pattern or shading as a Paint. Function-based, axial and radial shadings are computed per
 * device pixel from their functions; a tiling pattern repeats its cell, drawn once per paint at
 * device resolution. An uncoloured tiling pattern is drawn in the colour given by setColor.
 * Mesh shadings (types 4 to 7) are not drawn. The matrix maps shading or pattern space to page
 * space.
 */
public class ShadingPaint implements Paint {

	private static final int LUT_SIZE = 256;

	private AffineTransform matrix;
	private int shadingType;
	private PdfColorSpace colorSpace;
	private FunctionEvaluator function;
	private double[] coords;
	private double t0 = 0, t1 = 1;
	private boolean extendStart, extendEnd;
	private double[] domain = { 0, 1, 0, 1 };
	private AffineTransform functionMatrix = new AffineTransform();
	private int[] lut;

	// tiling patterns
	private Vector cell;
	private Rectangle2D cellBox;
	private double xStep, yStep;
	private boolean uncolored;
	private Paint color = Color.black;

	/**
	 * A shading dictionary, drawn in the space that matrix maps to the page.
	 */
	ShadingPaint(PdfDictionary shading, com.solvalio.render.context.RenderContext context, AffineTransform matrix) throws PDFException {
		this.matrix = new AffineTransform(matrix);
		shadingType = ColorUtil.toInt(shading.get("ShadingType")); //$NON-NLS-1$
		colorSpace = context.getColorSpaceFactory().createColorSpace(shading.get("ColorSpace"), null, context); //$NON-NLS-1$
		PdfObject fn = shading.get("Function"); //$NON-NLS-1$
		if (fn != null) {
			function = readFunction(fn).createEvaluator();
		}
		PdfObject c = shading.get("Coords"); //$NON-NLS-1$
		if (c instanceof PdfArray) {
			float[] f = ColorUtil.toFloatArray(c);
			coords = new double[f.length];
			for (int i = 0; i < f.length; i++) {
				coords[i] = f[i];
			}
		}
		PdfObject d = shading.get("Domain"); //$NON-NLS-1$
		// Type 1 reads Domain as four numbers, the x range then the y range, and a Matrix from
		// domain space to shading space. Other types read Domain as the parameter range t0 to t1.
		if (shadingType == 1) {
			if (d instanceof PdfArray) {
				float[] f = ColorUtil.toFloatArray(d, 4, 0);
				domain = new double[] { f[0], f[1], f[2], f[3] };
			}
			functionMatrix = com.solvalio.render.context.FormDefinition.readMatrix(shading.get("Matrix")); //$NON-NLS-1$
		} else if (d instanceof PdfArray) {
			float[] f = ColorUtil.toFloatArray(d, 2, 0);
			t0 = f[0];
			t1 = f[1];
		}
		PdfObject e = shading.get("Extend"); //$NON-NLS-1$
		if (e instanceof PdfArray) {
			extendStart = ColorUtil.toBoolean(((PdfArray) e).get(0), false);
			extendEnd = ((PdfArray) e).size() > 1 && ColorUtil.toBoolean(((PdfArray) e).get(1), false);
		}
		// Unsupported types, and axial or radial shadings without Coords, are still built; shade
		// then gives transparent for every pixel.
		if (shadingType < 1 || shadingType > 3 || coords == null && shadingType != 1) {
			Logger.warn("Shading type not drawn: " + shadingType); //$NON-NLS-1$
		}
	}

	/**
	 * A tiling pattern stream; its cell is parsed in pattern space.
	 */
	ShadingPaint(PdfStream pattern, com.solvalio.render.context.RenderContext context, AffineTransform matrix) throws PDFException {
		this.matrix = new AffineTransform(matrix);
		uncolored = ColorUtil.toInt(pattern.get("PaintType")) == 2; //$NON-NLS-1$
		cellBox = PdfConverter.toRectangle((PdfArray) pattern.get("BBox")); //$NON-NLS-1$
		// Made positive so that tilePixel wraps offsets over positive periods.
		xStep = Math.abs(ColorUtil.toDouble(pattern.get("XStep"))); //$NON-NLS-1$
		yStep = Math.abs(ColorUtil.toDouble(pattern.get("YStep"))); //$NON-NLS-1$
		// With no cell the shading branch is taken; shadingType stays 0, so every pixel comes out
		// transparent.
		if (cellBox == null || xStep == 0 || yStep == 0) {
			return;
		}
		Vector data = new Vector();
		data.add(pattern);
		// Parsed with the pattern's own resources; drawCell replays these operations.
		ContentStreamParser parser = new ContentStreamParser(new PageResources(pattern), context);
		parser.parse(data, null);
		cell = parser.getOperations();
	}

	/**
	 * The colour an uncoloured pattern is drawn in.
	 */
	public void setColor(Paint color) {
		// Read only when a tile is drawn, so it takes effect from the next createContext call.
		this.color = color;
	}

	private static PdfFunction readFunction(PdfObject fn) throws PDFException {
		FunctionFactory factory = new FunctionFactory();
		if (fn instanceof PdfArray) {
			PdfArray arr = (PdfArray) fn;
			PdfFunction[] functions = new PdfFunction[arr.size()];
			for (int i = 0; i < functions.length; i++) {
				functions[i] = factory.getFunction(arr.get(i));
			}
			return new MultiOutputFunction(functions);
		}
		return factory.getFunction(fn);
	}

	@Override
	public int getTransparency() {
		// Pixels outside the domain, the extension or the cell are 0, fully transparent.
		return Transparency.TRANSLUCENT;
	}

	@Override
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
			AffineTransform xform, RenderingHints hints) {
		// toDevice is xform × matrix, mapping shading or pattern space to device pixels. If it
		// cannot be inverted, every pixel is transparent.
		AffineTransform toDevice = new AffineTransform(xform);
		toDevice.concatenate(matrix);
		AffineTransform inverse;
		try {
			inverse = toDevice.createInverse();
		} catch (NoninvertibleTransformException e) {
			inverse = null;
		}
		final AffineTransform fromDevice = inverse;
		final BufferedImage tile = cell != null && fromDevice != null ? drawCell(toDevice) : null;
		final ColorModel model = ColorModel.getRGBdefault();

		return new PaintContext() {
			@Override
			public void dispose() {
			}

			@Override
			public ColorModel getColorModel() {
				return model;
			}

			@Override
			public Raster getRaster(int x, int y, int w, int h) {
				WritableRaster raster = model.createCompatibleWritableRaster(w, h);
				int[] row = new int[w];
				Point2D.Double p = new Point2D.Double();
				for (int j = 0; j < h; j++) {
					for (int i = 0; i < w; i++) {
						int argb = 0;
						if (fromDevice != null) {
							// Sampled at the pixel centre: pixel (3, 7) is looked up at (3.5,
							// 7.5).
							p.setLocation(x + i + 0.5, y + j + 0.5);
							fromDevice.transform(p, p);
							argb = tile != null ? tilePixel(tile, p.x, p.y) : shade(p.x, p.y);
						}
						row[i] = argb;
					}
					raster.setDataElements(0, j, w, 1, row);
				}
				return raster;
			}
		};
	}

	/**
	 * Draws one cell at the device size of a step.
	 */
	private BufferedImage drawCell(AffineTransform toDevice) {
		// sx and sy are the device lengths of the unit x and y vectors. A step becomes ceil(step ×
		// scale) pixels, clamped to 1..2048: xStep 10 at scale 2.5 gives 25 pixels.
		double sx = Math.hypot(toDevice.getScaleX(), toDevice.getShearY());
		double sy = Math.hypot(toDevice.getShearX(), toDevice.getScaleY());
		int tw = (int) Math.max(1, Math.min(2048, Math.ceil(xStep * sx)));
		int th = (int) Math.max(1, Math.min(2048, Math.ceil(yStep * sy)));
		BufferedImage tile = new BufferedImage(tw, th, BufferedImage.TYPE_INT_ARGB);
		RenderContext canvas = new RenderContext(tile);
		canvas.graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Flips y so that pattern space runs upwards, makes one step fill the image and puts the
		// corner of cellBox at the bottom-left.
		canvas.graphics.translate(0, th);
		canvas.graphics.scale(tw / xStep, -th / yStep);
		canvas.graphics.translate(-cellBox.getX(), -cellBox.getY());
		canvas.graphics.clip(cellBox);
		if (uncolored) {
			canvas.setFillPaint(color);
			canvas.setStrokePaint(color);
		}
		for (int i = 0; i < cell.size(); i++) {
			((Operation) cell.get(i)).render(canvas);
		}
		canvas.graphics.dispose();
		return tile;
	}

	private int tilePixel(BufferedImage tile, double px, double py) {
		// Java's % keeps the sign of the dividend, so negative offsets are wrapped by one step:
		// with xStep 10, -3 becomes 7.
		double u = (px - cellBox.getX()) % xStep;
		double v = (py - cellBox.getY()) % yStep;
		if (u < 0) {
			u += xStep;
		}
		if (v < 0) {
			v += yStep;
		}
		// v is flipped because image rows run downwards. With a 25-pixel tile and steps of 10, u 7
		// gives column 17 and v 2 gives row 20.
		int tx = Math.min(tile.getWidth() - 1, (int) (u / xStep * tile.getWidth()));
		int ty = Math.min(tile.getHeight() - 1, (int) ((1 - v / yStep) * tile.getHeight()));
		return tile.getRGB(tx, Math.max(0, ty));
	}

	/**
	 * The colour at a point of shading space, or 0 (transparent) where the shading is not defined.
	 */
	private int shade(double x, double y) {
		try {
			if (shadingType == 1) {
				Point2D.Double q = new Point2D.Double(x, y);
				// The point goes back through Matrix into domain space and is transparent outside
				// the Domain rectangle.
				functionMatrix.inverseTransform(q, q);
				if (q.x < domain[0] || q.x > domain[1] || q.y < domain[2] || q.y > domain[3]) {
					return 0;
				}
				return color(new float[] { (float) q.x, (float) q.y });
			} else if (shadingType == 2 && coords != null && coords.length >= 4) {
				// s is the projection on the axis over its squared length. With Coords 0 0 100 0,
				// the point (25, 40) gives 2500 / 10000 = 0.25. A zero-length axis gives 0.
				double dx = coords[2] - coords[0], dy = coords[3] - coords[1];
				double len = dx * dx + dy * dy;
				double s = len == 0 ? 0 : ((x - coords[0]) * dx + (y - coords[1]) * dy) / len;
				return along(s);
			} else if (shadingType == 3 && coords != null && coords.length >= 6) {
				return along(radial(x, y));
			}
		} catch (PDFException | NoninvertibleTransformException e) {
			Logger.log(e);
		}
		return 0;
	}

	/**
	 * The largest s where the point lies on the circle between the two given ones, or NaN.
	 */
	private double radial(double x, double y) {
		// Solves |p - c0 - s·cd|² = (r0 + s·dr)² for s, written as a·s² - 2b·s + c = 0.
		double cdx = coords[3] - coords[0], cdy = coords[4] - coords[1], dr = coords[5] - coords[2];
		double pdx = x - coords[0], pdy = y - coords[1], r0 = coords[2];
		double a = cdx * cdx + cdy * cdy - dr * dr;
		double b = pdx * cdx + pdy * cdy + r0 * dr;
		double c = pdx * pdx + pdy * pdy - r0 * r0;
		// With a at 0 the equation is linear, so s = c / (2b).
		if (a == 0) {
			double s = b == 0 ? Double.NaN : c / (2 * b);
			return usable(s, r0, dr) ? s : Double.NaN;
		}
		double disc = b * b - a * c;
		if (disc < 0) {
			return Double.NaN;
		}
		double root = Math.sqrt(disc);
		// The larger root is tried first. For Coords 0 0 0 0 0 10 and the point (5, 0), a = -100,
		// b = 0 and c = 25, giving roots ±0.5; 0.5 is kept.
		double s1 = (b + root) / a, s2 = (b - root) / a;
		double hi = Math.max(s1, s2), lo = Math.min(s1, s2);
		if (usable(hi, r0, dr)) {
			return hi;
		}
		return usable(lo, r0, dr) ? lo : Double.NaN;
	}

	private boolean usable(double s, double r0, double dr) {
		// A root counts only if its radius is not negative and it lies in 0..1 or past an extended
		// end.
		return r0 + s * dr >= 0 && (s >= 0 || extendStart) && (s <= 1 || extendEnd);
	}

	/**
	 * The colour at parameter s of an axial or radial shading, s running 0 to 1 between the ends.
	 */
	private int along(double s) throws PDFException {
		if (Double.isNaN(s)) {
			return 0;
		}
		// Outside 0..1, s clamps to an extended end; otherwise the pixel is transparent.
		if (s < 0) {
			if (!extendStart) {
				return 0;
			}
			s = 0;
		} else if (s > 1) {
			if (!extendEnd) {
				return 0;
			}
			s = 1;
		}
		// Samples the function evenly from t0 to t1 once. Later pixels and contexts reuse it, so s
		// 0.25 reads entry round(63.75) = 64.
		if (lut == null) {
			lut = new int[LUT_SIZE];
			for (int i = 0; i < LUT_SIZE; i++) {
				lut[i] = color(new float[] { (float) (t0 + (t1 - t0) * i / (LUT_SIZE - 1)) });
			}
		}
		return lut[(int) Math.round(s * (LUT_SIZE - 1))];
	}

	private int color(float[] input) throws PDFException {
		// Without a Function the input serves as the components. A colour space that gives no
		// Color, or no colour space at all, yields transparent.
		float[] comps = function != null ? function.evaluate(input, null) : input;
		Paint p = colorSpace != null ? colorSpace.toPaint(comps) : null;
		return p instanceof Color ? ((Color) p).getRGB() : 0;
	}
}
