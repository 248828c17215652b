package com.solvalio.pdf.layout;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

public interface PageContent {

	List<LayoutElement> getElements();

	PageInfo getInfo();

	void setInfo(PageInfo info);

	void addElement(LayoutElement le);

	/**
	 * Tells whether the given page info describes the same layout as this page.
	 */
	boolean isSameLayout(PageInfo other);

	/**
	 * The box the page's text takes: the union of its text items' bounds, or null when the page
	 * has no text.
	 */
	default Rectangle2D getTextBounds() {
		Rectangle2D bounds = null;
		for (LayoutElement element : getElements()) {
			if (element instanceof TextItem && element.getBounds() != null) {
				if (bounds == null) {
					bounds = (Rectangle2D) element.getBounds().clone();
				} else {
					bounds.add(element.getBounds());
				}
			}
		}
		return bounds;
	}

	/**
	 * Hands the page's elements, in order, to the visitor.
	 *
	 * @param transform the transform of the output, or null for page space
	 * @param clip only the elements touching this area, or null for all
	 */
	default void render(LayoutVisitor visitor, AffineTransform transform, Shape clip) {
		for (LayoutElement element : getElements()) {
			Rectangle2D bounds = element.getBounds();
			if (clip != null && bounds != null) {
				Rectangle2D shown = transform != null ? transform.createTransformedShape(bounds).getBounds2D() : bounds;
				if (!clip.intersects(shown)) {
					continue;
				}
			}
			element.accept(visitor);
		}
	}

}
