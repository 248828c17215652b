package com.solvalio.shading;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.render.PaintTarget;

import java.awt.Color;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

/**
 * Base class for shadings used as shape paints.
 * 
 */
public abstract class AbstractShading implements PaintTarget {

	protected static final String COORDS_KEY = "Coords"; //$NON-NLS-1$
	
	protected static final String DOMAIN_KEY = "Domain"; //$NON-NLS-1$

	protected static final String FUNCTION_KEY = "Function"; //$NON-NLS-1$

	protected static final String EXTEND_KEY = "Extend"; //$NON-NLS-1$
	
	/**
	 * Shared by every instance and subclass, not held per object.
	 */
	protected static final int[] scratch = new int[4];
	protected static final int ZERO_INDEX = 0;

	private static final Color DEFAULT_COLOR = new Color(34,34,34);

	/**
	 * Always three, whatever the shading's color space.
	 */
	public final int getComponentCount() {
		return 3;
	}

	/**
	 * stroke the given shape with the pattern specified by this object.
	 * 
	 * @param rc
	 *            the rendering context of the current render
	 * @param shape
	 *            the shape to be stroked
	 * @param patternMatrix
	 *            the transformation to apply to this pattern
	 */
	@Override
	public void strokeShape(RenderContext rc, Shape shape, AffineTransform patternMatrix) {
		// The outline from the graphics' current stroke is filled, so the shading covers exactly
		// the stroked area.
		Shape s = rc.graphics.getStroke().createStrokedShape(shape);
		fillShape(rc, s, patternMatrix);
	}

	/**
	* fill the given glyph with the pattern specified by this object. This is a default implementation that
	* calls fillShape(RenderContext, Shape, AffineTransform)
	* 
	* @param rc
	*            the rendering context of the current render
	* @param shape
	*            the glyph to be filled
	* @param x
	*            the x coordinate to draw the glyph at
	* @param y
	*            the y coordinate to draw the glyph at
	*/
	@Override
	public void fillGlyph(RenderContext rc, GlyphVector shape, float x, float y) {
		Shape s = shape.getOutline(x, y);
		// Glyphs are filled with the identity matrix, so no pattern matrix is applied.
		fillShape(rc, s, RenderContext.IDENTITY);
	}

	/**
	* method to get a default color to use in the case when some other method of drawing the shading isn't possible.
	*
	* @return the default color to use to draw this pattern.
	*/
	@Override
	public Color getDefaultColor() {
		return DEFAULT_COLOR;
	}
	
	protected AffineTransform invertTransform(AffineTransform tx) {
		try {
			// A null transform maps to identity. A non-invertible one is logged and also replaced
			// by identity instead of failing the render.
			return tx != null ? tx.createInverse() : RenderContext.IDENTITY;
		} catch (NoninvertibleTransformException e) {
			Logger.log(e);
			return RenderContext.IDENTITY;
		}
	}

}
