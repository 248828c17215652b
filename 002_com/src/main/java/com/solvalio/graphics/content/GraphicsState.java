package com.solvalio.graphics.content;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * The graphics state in force while a content stream is processed: the current transformation
 * matrix, the clip, and the box the page or form is cut to. A q operator saves a copy; Q goes
 * back to the saved one.
 */
public class GraphicsState {

	/**
	 * Current transformation matrix, from user space to page space. cm concatenates onto it.
	 */
	public AffineTransform ctm = new AffineTransform();

	/**
	 * Current clip in page space; null while nothing is clipped.
	 */
	public Shape clipShape;

	/**
	 * Crop box of the page, or bounding box of the form or pattern, whose content is processed.
	 */
	public Rectangle2D cropBox;

	/**
	 * The matrix and the crop box are copied, so changing them on the copy never changes this
	 * state. The clip is shared: callers replace it rather than change it.
	 */
	public GraphicsState copy() {
		GraphicsState result = new GraphicsState();
		result.ctm = new AffineTransform(ctm);
		result.clipShape = clipShape;
		if (cropBox != null) {
			result.cropBox = (Rectangle2D) cropBox.clone();
		}
		return result;
	}
}
