package com.solvalio.shading;

import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.colorspace.ColorSpaces;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.render.RasterPattern;
import com.solvalio.pdf.render.RenderContext;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;

/**
 * Draws a shape with a fixed gradient.
 * 
 */
public class GradientShading extends RasterPattern {
	/**
	 * One paint is shared by all instances: a cyclic blue-to-red gradient repeating along the
	 * diagonal every 25 units of the current user space.
	 */
	private static final GradientPaint gradientPaint = new GradientPaint(new Point(0, 0), Color.blue, new Point(25, 25), Color.red, true);

	/**
	 * fill the given shape with the pattern specified by this object.
	 * 
	 * @param rc
	 *            the rendering context of the current render
	 * @param shape
	 *            the shape to fill with this pattern
	 * @param patternMatrix
	 *            the transformation to apply to this pattern (ignored)
	 */
	@Override
	public void fillShapeWithPattern(RenderContext rc, Shape shape, AffineTransform patternMatrix) {
		// patternMatrix is not applied; the gradient follows whatever transform rc.graphics
		// already has.
		rc.graphics.setPaint(gradientPaint);
		rc.graphics.fill(shape);
	}

	/**
	 * fill the given shape being drawn in device space with the pattern
	 * specified by this object.
	 * 
	 * @param rc
	 *            the rendering context of the current render
	 * @param shape
	 *            the shape to fill with this pattern
	 */
	@Override
	public void fillShapeDeviceSpace(RenderContext rc, Shape shape) {
		rc.graphics.setPaint(gradientPaint);
		rc.graphics.fill(shape);
	}

	/**
	 * no image is rendered for this shading.
	 * 
	 * @param rect
	 *            the bounds of the rendered image
	 * @param tx
	 *            the transform that produced shape's enclosing rectangle
	 * @param invTx
	 *            the inverse transform that translates raster coordinates
	 *            to unit coordinates.
	 * @return always null
	 */
	@Override
	public BufferedImage renderPattern(Rectangle rect, AffineTransform tx, AffineTransform invTx) throws NoninvertibleTransformException, PDFException {
		// Callers must handle a null image, since this shading paints only through the fill
		// methods.
		return null;
	}

	/**
	 * get the alternate color space associated with this pattern.
	 */
	@Override
	public PdfColorSpace getShading() {
		// Returns the default color space, because this shading defines none of its own.
		return ColorSpaces.getDefault();
	}

	/**
	 * set the patternMatrix of this pattern. This operation has no effect for
	 * this shading.
	 */
	@Override
	public void setPatternMatrix(AffineTransform patternMatrix) {
		// no matrix to copy
	}

	/**
	 * get the patternMatrix of this pattern. Always returns
	 * RenderContext.IDENTITY.
	 */
	@Override
	public AffineTransform getPatternMatrix() {
		return RenderContext.IDENTITY;
	}

}
