package com.solvalio.engine.text.items;

import com.solvalio.core.page.content.ContentElement;

import java.awt.geom.Rectangle2D;

/**
 * An item of a page's content as the tagging panels see it.
 */
public interface TextItem extends ContentElement {

	/**
	 * @return the bounds on the page, in PDF user space; the same as getBounds.
	 */
	Rectangle2D getBoundingBox();
}
