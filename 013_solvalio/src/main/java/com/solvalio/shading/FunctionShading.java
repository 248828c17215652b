package com.solvalio.shading;

import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.function.PdfFunction;
import com.solvalio.function.FunctionEvaluator;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.PageResources;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.render.RasterPattern;
import com.solvalio.pdf.render.RenderContext;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Function-based shading.
 * 
 */
public class FunctionShading extends RasterPattern {
	/**
	 * color space of the shading
	 */
	private PdfColorSpace colorSpace; // color space of the pattern.
	/**
	 * Function to apply for each pixel color
	 */
	private PdfFunction function; // function spec for this pattern

	/**
	 * Transform applied to the pattern matrix
	 */
	private AffineTransform transform; // transform

	/**
	 * This is kept when the dictionary has no Domain entry. When present, Domain must have at
	 * least two numeric entries, and only those two are read.
	 */
	private double[] domain = { 0, 1 }; // the domain of the function

	/**
	 * Creates a new FunctionShading object.
	 * 
	 * @param dict
	 *            the shading dictionary
	 * @param pr
	 *            the current page resources being used by this render
	 * @param colorSpace
	 *            the color space in which to interpret the colors returned
	 *            by the shading function
	 * @param patternMatrix
	 *            the base transform to apply to the pattern matrix while
	 *            rendering, or null
	 * @throws PDFException
	 *             if any pdf-related error occurs
	 */
	public FunctionShading(PdfDictionary dict, PageResources pr, PdfColorSpace colorSpace, AffineTransform patternMatrix) throws PDFException {
		this.colorSpace = colorSpace;
		// copy the transform since setPatternMatrix changes it.
		transform = patternMatrix != null ? new AffineTransform(patternMatrix) : new AffineTransform(RenderContext.IDENTITY);

		// Compiles the function for interpolating the shading
		function = pr.compileFunction(dict.get("Function"));

		// Reads in the domain
		PdfArray arr = (PdfArray) dict.get("Domain");
		if (arr != null) {
			domain[0] = ColorUtil.toDouble(arr.get(0));
			domain[1] = ColorUtil.toDouble(arr.get(1));
		}
	}

	/**
	 * render this pattern into an image
	 * @param rect the rectangle to render this pattern into
	 * @param tx the pattern transform
	 * @param invTx the transform from raster coordinates to the shading's coordinates
	 * @throws PDFException if any pdf-related error occurs
	 */
	@Override
	public BufferedImage renderPattern(Rectangle rect, AffineTransform tx, AffineTransform invTx) throws NoninvertibleTransformException, PDFException {
		FunctionEvaluator func = function.createEvaluator();
		float vTmp[] = null;
		float inverseValues[] = new float[2];
		float outValues[] = new float[2];
		int x;
		int y;
		int maxX;
		int maxY;
		int x0;
		int y0;

		BufferedImage im = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_RGB);
		int imageBuffer[] = ((DataBufferInt) im.getRaster().getDataBuffer()).getData();
		maxX = rect.width;
		maxY = rect.height;
		x0 = rect.x;
		y0 = rect.y;
		// x counts rows and y counts columns, so p fills the buffer row by row. This matches a new
		// TYPE_INT_RGB image, whose stride equals its width.
		int p = 0;
		for (x = 0; x < maxY; x++) {
			for (y = 0; y < maxX; y++) {
				// Each pixel is sampled at its integer raster corner, not its center, then mapped
				// into shading space by invTx.
				inverseValues[0] = y + x0; // add the raster coordinates
				inverseValues[1] = x + y0;
				invTx.transform(inverseValues, 0, outValues, 0, 1);
				// The returned array is passed back on the next call, and toRgb receives the
				// function's output directly.
				vTmp = func.evaluate(outValues, vTmp);
				imageBuffer[p++] = colorSpace.toRgb(vTmp);
			}
		}
		return im;
	}

	/**
	 * get the alternate color space associated with this pattern.
	 */
	@Override
	public PdfColorSpace getShading() {
		return colorSpace;
	}

	/**
	 * set the patternMatrix of this pattern
	 */
	@Override
	public void setPatternMatrix(AffineTransform patternMatrix) {
		// This concatenates in place, so repeated calls accumulate. The constructor's copy keeps
		// the caller's matrix unchanged.
		transform.concatenate(patternMatrix);
	}

	/**
	 * get the patternMatrix of this pattern
	 */
	@Override
	public AffineTransform getPatternMatrix() {
		// This returns the live transform, not a copy, so changes made through it affect this
		// shading.
		return transform;
	}

}
