/*
 * Paints a PDF axial shading, in which each point's color depends on where its projection falls
 * along the axis from (x0,y0) to (x1,y1) in Coords. The constructor reads Coords, BBox, Domain,
 * Function and Extend, and precomputes the colors used past each end. It also notes whether the
 * axis is horizontal or vertical after the given transform. The fill and render methods map each
 * output pixel back into shading space and ask computeColor or computeColors for its value; in the
 * horizontal and vertical cases they compute one color per column or row and copy it.
 */
package com.solvalio.shading;

import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.core.function.FunctionEvaluator;
import com.solvalio.core.function.ShadingFunction;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.render.GraphicsContext;
import com.solvalio.pdf.render.ShadingBase;
import com.solvalio.pdf.font.ColorResolver;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.logging.Logger;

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

public class AxialShading extends ShadingBase {
	private double[] coords = new double[4];
	private Rectangle2D bbox;
	private double[] domain = new double[] {0, 1};
	private PdfColorSpace colorSpace;
	private ShadingFunction function;
	/**
	 * The divisor that turns the dot product in computeColor and computeColors into a fraction of
	 * the axis.
	 */
	private final double axisLengthSquared;
	/**
	 * Packed RGB for points before the axis start when Extend[0] is true, else 0;
	 * startExtendColors holds the same color as components scaled to 0–255, or null. endColor and
	 * endExtendColors do the same past the axis end.
	 */
	private int startColor;
	private int[] startExtendColors;
	private int endColor;
	private int[] endExtendColors;
	// set when the transformed axis is horizontal or vertical, so a whole column or row shares one color
	private boolean horizontal = false;
	private boolean vertical = false;
	private AffineTransform transform;
	
	public AxialShading(PdfDictionary axialDict, ColorResolver cr, PdfColorSpace cs, AffineTransform ax) throws PDFException {
		colorSpace = cs;
		
		PdfArray p = (PdfArray) axialDict.getDirect("Coords");
		coords[0] = ColorUtil.toDouble(p.get(0));
		coords[1] = ColorUtil.toDouble(p.get(1));
		coords[2] = ColorUtil.toDouble(p.get(2));
		coords[3] = ColorUtil.toDouble(p.get(3));
		
		PdfArray bboxArray = (PdfArray) axialDict.getDirect("BBox");
		bbox = PdfConverter.toRectangle(bboxArray);
		// Copied so that applyTransform, which concatenates in place, never changes the caller's
		// transform.
		transform = ax == null ? new AffineTransform(GraphicsContext.IDENTITY) : new AffineTransform(ax);

		// The flags come only from the transform given here; with no transform both stay false and
		// the per-pixel path is used. Equality is exact, so any rounding difference makes the axis
		// count as general.
		if (ax != null) {
			double[] points = new double[4];
			ax.transform(coords, 0, points, 0, 2);
			
			if (points[1] == points[3])  horizontal = true;
			else if (points[0] == points[2]) vertical = true;
		}
		
		p = (PdfArray) axialDict.getDirect("Domain");
		if (p != null) {
			domain[0] = ColorUtil.toDouble(p.get(0));
			domain[1] = ColorUtil.toDouble(p.get(1));
		}

		function = ShadingFunction.create(axialDict.getDirect("Function"), cr);
		
		axisLengthSquared = Math.pow(coords[2] - coords[0], 2) + Math.pow(coords[3] - coords[1], 2);
		
		PdfArray oExt = (PdfArray) axialDict.getDirect("Extend");
		// A missing or false Extend flag leaves that end unextended; an extended end uses the
		// function's value at that end of the domain.
		if (oExt != null && ColorUtil.toBoolean(oExt.get(0), false)) {
			float[] components = function.getEvaluator().evaluate(new float[] {(float) domain[0]}, null);
			startColor = cs.toRGB(components);
			startExtendColors = new int[components.length];
			for (int i = 0; i < components.length; ++i)
				startExtendColors[i] = (int) (components[i] * 255);
		}
		else {
			startColor = 0;
			startExtendColors = null;
		}
		
		if (oExt != null && ColorUtil.toBoolean(oExt.get(1), false)) {
			float[] components = function.getEvaluator().evaluate(new float[] {(float) domain[1]}, null);
			endColor = cs.toRGB (components);
			endExtendColors = new int[components.length];
			for (int i = 0; i < components.length; ++i)
				endExtendColors[i] = (int) (components[i] * 255);
		}
		else {
			endColor = 0;
			endExtendColors = null;
		}
	}
	
	public double[] getCoords() {
		return coords;
	}
	
	/**
	 * colors holds one int per component per pixel, and alphas marks which pixels received a
	 * color, so points outside the axis with no extension stay transparent; xf maps pixel
	 * coordinates into shading space.
	 */
	@Override
	public BufferedImage renderImage(Rectangle rect, AffineTransform inverse, AffineTransform xf) throws NoninvertibleTransformException, PDFException {
		Rectangle r = rect;
		int[] colors = new int[r.width * r.height * colorSpace.getNumComponents()];
		byte[] alphas = new byte[r.width * r.height];
		
		FunctionEvaluator evaluator = function.getEvaluator();
		if (horizontal) fillHorizontalAlpha(r, colors, colorSpace.getNumComponents(), alphas, xf, evaluator);
		else if (vertical) fillVerticalAlpha(r, colors, colorSpace.getNumComponents(), alphas, xf, evaluator);
		else fillGridAlpha(r, colors, colorSpace.getNumComponents(), alphas, xf, evaluator);
		
		BufferedImage img = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
		int[] raw = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
		// Converted at 8 bits per component, matching the 0–255 range computeColors writes; the
		// loop below then sets each alpha: a stored byte 255 is -1 as an int, and -1 << 24 gives
		// 0xFF000000 (opaque), while 0 stays transparent.
		colorSpace.convertImage(colors, r.width, r.height, 8, raw, 0);
		
		// Apply Alpha
		for (int i = 0; i < alphas.length; ++i)
			raw[i] = (raw[i] & 0x00FFFFFF) | ((int) alphas[i] << 24);
		
		return img;
	}
	
	public void fillShape(GraphicsContext g, Shape shape) {
		Shape s = g.graphics.getTransform().createTransformedShape(shape);
		if (bbox != null && transform != null) {
			Area shapeArea = new Area(s);
			// BBox is in shading space, so it goes through the shading transform and then the base
			// transform to reach the device space of s.
			shapeArea.intersect(new Area(g.getBaseTransform().createTransformedShape(transform.createTransformedShape(bbox))));
			s = shapeArea;
		}
		
		final Rectangle r = s.getBounds();
		// An empty bounds box returns early, since BufferedImage rejects zero width or height.
		if (r.width == 0 || r.height == 0) return;
		BufferedImage img = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
		int[] colors = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
		
		FunctionEvaluator evaluator = function.getEvaluator();
		try {
			// Applied to a device pixel, t undoes the base transform first and then the shading
			// transform, landing in shading space.
			AffineTransform t = transform.createInverse();

			// transform from the pdf space to the java2d base pixel space.
			t.concatenate(g.getBaseTransform().createInverse());
			
			if (horizontal) fillHorizontal(r, colors, t, evaluator);
			else if (vertical) fillVertical(r, colors, t, evaluator);
			else fillGeneral(r, colors, t, evaluator);
			
			AffineTransform ax = g.graphics.getTransform();
			// The image is already in device pixels, so it is drawn under the identity transform
			// at the bounds' corner, and the previous transform is restored afterwards.
			g.graphics.setTransform(GraphicsContext.IDENTITY);
			g.drawImage(img, r.x, r.y);
			g.graphics.setTransform(ax);
		} catch (PDFException e) {
			Logger.logError(e);
			return;
		}
		catch (Throwable t) {
			Logger.logError(t);
			return;
		}
	}

	/**
	 * The shape is placed by the state transform followed by the extra shading transform; the
	 * image is built in that combined space and drawn through its inverse. The BBox clip here uses
	 * only the shading transform.
	 */
	public void fillShapeTransformed(GraphicsContext g, Shape shape,
			AffineTransform shading) {
		AffineTransform af = new AffineTransform(g.getState().getTransform());

		af.concatenate(shading);
		
		Shape s = af.createTransformedShape(shape);
		if (bbox != null && transform != null) {
			Area shapeArea = new Area(s);
			shapeArea.intersect(new Area(transform.createTransformedShape(bbox)));
			s = shapeArea;
		}
		
		final Rectangle r = s.getBounds();
		if (r.width == 0 || r.height == 0) return;
		BufferedImage img = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
		int[] colors = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
		
		FunctionEvaluator evaluator = function.getEvaluator();
		try {
			AffineTransform t = transform.createInverse();
			
			if (horizontal) fillHorizontal(r, colors, t, evaluator);
			else if (vertical) fillVertical(r, colors, t, evaluator);
			else fillGeneral(r, colors, t, evaluator);
			
			AffineTransform ax = g.graphics.getTransform();
			g.graphics.transform(af.createInverse());
			g.drawImage(img, r.x, r.y);
			g.graphics.setTransform(ax);
		} catch (PDFException e) {
			Logger.logError(e);
			return;
		}
		catch (Throwable t) {
			Logger.logError(t);
			return;
		}
	}
	
	/**
	 * u is the projection as a fraction of the axis: for Coords (0,0,10,0), the point (5,3) gives
	 * (10·5 + 0·3)/100 = 0.5, and with Domain [2,4] the function is evaluated at 2 + 0.5·2 = 3.
	 * Beyond either end it copies that end's extension color, or returns false when the end is not
	 * extended.
	 */
	public boolean computeColors(double x, double y, FunctionEvaluator evaluator, int[] colors) throws PDFException {
		float[] pt = new float[1];
		
		double u = ((coords[2] - coords[0]) * (x - coords[0]) + (coords[3] - coords[1]) * (y - coords[1])) / axisLengthSquared;
		if (u >= 0 && u <= 1) {
			pt[0] = (float) (domain[0] + u * (domain[1] - domain[0]));
			float[] components = evaluator.evaluate(pt, null);
			for (int i = 0; i < components.length; ++i)
				colors[i] = (int) (components[i] * 255);
			return true;
		}
		else if (u < 0) {
			if (startExtendColors != null) {
				for (int i = 0; i < startExtendColors.length; ++i)
					colors[i] = startExtendColors[i];
				return true;
			}
		}
		else {	// u > 1
			if (endExtendColors != null) {
				for (int i = 0; i < endExtendColors.length; ++i)
					colors[i] = endExtendColors[i];
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Outside the axis it returns startColor or endColor, which are 0 for an unextended end and
	 * give a fully transparent pixel in the ARGB images.
	 */
	public int computeColor(double x, double y, FunctionEvaluator evaluator) throws PDFException {
		float[] pt = new float[1];
		
		double u = ((coords[2] - coords[0]) * (x - coords[0]) + (coords[3] - coords[1]) * (y - coords[1])) / axisLengthSquared;
		if (u >= 0 && u <= 1) {
			pt[0] = (float) (domain[0] + u * (domain[1] - domain[0]));
			float[] components = evaluator.evaluate(pt, null);
			return colorSpace.toRGB(components);
		}
		else if (u < 0) return startColor;
		else return endColor;	// u > 1
	}
	
	/**
	 * With a horizontal axis the color depends only on x, so one color is computed at the top
	 * pixel of each column and copied down the column.
	 */
	private void fillHorizontal(Rectangle r, int[] colors, AffineTransform t, FunctionEvaluator evaluator) throws PDFException {
		Point pt = new Point();
		Point2D.Double pt2 = new Point2D.Double();
		
		for (int x = 0; x < r.getWidth(); ++x) {
			pt.x = x + r.x;
			pt.y = r.y;
			t.transform(pt, pt2);
			
			int color = computeColor(pt2.x, pt2.y, evaluator);
			for (int y = 0; y < r.getHeight(); ++y)
				colors[y * r.width + x] = color;
		}
	}
	
	private void fillHorizontalAlpha(Rectangle r, int[] colors, int numChannels, byte[] alphas, AffineTransform t, FunctionEvaluator evaluator) throws PDFException {
		Point pt = new Point();
		Point2D.Double pt2 = new Point2D.Double();
		int[] px = new int[numChannels];
		
		for (int x = 0; x < r.getWidth(); ++x) {
			pt.x = x + r.x;
			pt.y = r.y;
			t.transform(pt, pt2);
			
			if (computeColors(pt2.x, pt2.y, evaluator, px)) {
				// Column x starts at offset x·numChannels in row 0, and each step down adds a full
				// row; with width 4 and 3 channels, column 1 fills offsets 3, 15, 27 and so on.
				int i = x * numChannels;
				int j = x;
				for (int y = 0; y < r.getHeight(); ++y) {
					for (int c = 0; c < numChannels; c++)
						colors[i + c] = px[c];
					alphas[j] = (byte) 255;
					i += r.width * numChannels;
					j += r.width;
				}
			}
		}
	}
	
	/**
	 * With a vertical axis each row shares one color, taken at the row's leftmost pixel.
	 */
	private void fillVertical(Rectangle r, int[] colors, AffineTransform transform, FunctionEvaluator evaluator) throws PDFException {
		Point pt = new Point();
		Point2D.Double pt2 = new Point2D.Double();
		
		for (int y = 0; y < r.getHeight(); ++y) {
			pt.x = r.x;
			pt.y = y + r.y;
			transform.transform(pt, pt2);
			
			int color = computeColor(pt2.x, pt2.y, evaluator);
			int row = y * r.width;
			for (int x = 0; x < r.width; ++x) colors[row + x] = color;
		}
	}
	
	private void fillVerticalAlpha(Rectangle r, int[] colors, int numChannels, byte[] alphas, AffineTransform t, FunctionEvaluator evaluator) throws PDFException {
		Point pt = new Point();
		Point2D.Double pt2 = new Point2D.Double();
		int[] px = new int[numChannels];
				
		for (int y = 0; y < r.getHeight(); ++y) {
			pt.x = r.x;
			pt.y = y + r.y;
			t.transform(pt, pt2);
			
			if (computeColors(pt2.x, pt2.y, evaluator, px)) {
				int k = y * r.width * numChannels;
				int l = y * r.width;
				for (int x = 0; x < r.width; ++x) {
					for (int c = 0; c < numChannels; c++)
						colors[k++] = px[c];
					alphas[l++] = (byte) 255;
				}
			}
		}
	}

	private void fillGridAlpha(Rectangle r, int[] colors, int numChannels, byte[] alphas, AffineTransform t, FunctionEvaluator evaluator) throws PDFException {
		Point pt = new Point();
		Point2D.Double pt2 = new Point2D.Double();
		int[] px = new int[numChannels];
		
		// k and l advance even when computeColors returns false, so the color and alpha offsets
		// stay aligned with x.
		for (int y = 0; y < r.height; ++y) {
			int k = y * r.width * numChannels;
			int l = y * r.width;
			for (int x = 0; x < r.width; ++x) {
				pt.x = x + r.x;
				pt.y = y + r.y;
				t.transform(pt, pt2);
			
				if (computeColors(pt2.x, pt2.y, evaluator, px)) {
					for (int c = 0; c < numChannels; ++c)
						colors[k + c] = px[c];
					alphas[l] = (byte) 255;
				}
				
				k += numChannels;
				++l;
			}
		}
	}

	private void fillGeneral(Rectangle r, int[] colors, AffineTransform t, FunctionEvaluator evaluator) throws PDFException {
		Point pt = new Point();
		Point2D.Double pt2 = new Point2D.Double();
		
		for (int y = 0; y < r.height; ++y) {
			int l = y * r.width;
			for (int x = 0; x < r.width; ++x) {
				pt.x = x + r.x;
				pt.y = y + r.y;
				t.transform(pt, pt2);
				colors[l + x] = computeColor(pt2.x, pt2.y, evaluator);
			}
		}
	}

	@Override
	public PdfColorSpace getColorSpace() {
		return colorSpace;
	}

	@Override
	public void applyTransform(AffineTransform af) {
		// The horizontal and vertical flags set in the constructor are not recomputed here.
		transform.concatenate(af);
	}

	@Override
	public AffineTransform getTransform() {
		// Returns the stored transform itself, so a caller's change to it affects later fills.
		return transform;
	}
}
