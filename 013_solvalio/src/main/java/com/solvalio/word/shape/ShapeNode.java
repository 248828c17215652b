package com.solvalio.word.shape;

import com.solvalio.k.lists.DocumentContent;

/**
 * Common view of plain and group shapes, used for lookup by id.
 */
public interface ShapeNode {
	int getShapeId();

	boolean isInline();

	void setContext(DocumentContent pictureSource);

	boolean isVisible();
}
