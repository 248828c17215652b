/*
 * Builds a layered shape element from subclass hooks: the bare shape is wrapped in turn by paint
 * wrappers, optional flips and an optional content overlay.
 */
package com.solvalio.drawing;

import com.solvalio.word.WordException;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public abstract class AbstractShapePlaceable implements Placeable {
	protected abstract Shape createShape(Rectangle2D bounds);
	protected abstract boolean hasFill();
	protected abstract Color getFillColor();
	protected abstract boolean hasBorder();
	protected abstract Color getBorderColor();
	protected abstract float getBorderWidth();
	protected abstract boolean isMirrorX();
	protected abstract boolean isMirrorY();
	protected abstract PositionedElement createContent(RenderContext context, Rectangle2D bounds) throws WordException;

	/* (non-Javadoc)
	 * @see com.solvalio.drawing.Placeable#build(com.solvalio.drawing.RenderContext, java.awt.geom.Rectangle2D)
	 */
	@Override
	public Element2 build(RenderContext context, Rectangle2D bounds) throws WordException {
		Shape shape = createShape(bounds);

		Element2 el = new ShapeElement(shape, bounds);

		// Each paint wrapper paints before delegating, so the later FillElement paints first and
		// the OutlineElement stroke lands above it; a null shape or null color skips that wrapper.
		if (null != shape && hasFill()) {
			Color fill = getFillColor();
			if (null != fill) {
				el = new OutlineElement(el, fill, getBorderWidth());
			}

		}

		if (null != shape && hasBorder()) {
			Color border = getBorderColor();
			if (null != border) {
				el = new FillElement(el, border);
			}
		}

		if (isMirrorX()) {
			el = new HorizontalFlip(el);
		}

		if (isMirrorY()) {
			el = new VerticalFlip(el);
		}

		// The overlay wraps the flips from outside, so mirroring affects the shape but never the
		// content.
		PositionedElement content = createContent(context, bounds);
		if (null != content) {
			el = new OffsetOverlay(el, content);
		}

		return el;
	}
}
