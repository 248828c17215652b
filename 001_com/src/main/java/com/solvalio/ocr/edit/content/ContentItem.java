package com.solvalio.ocr.edit.content;

import java.awt.geom.Rectangle2D;

/**
 * An item of a page's content shown in the content tree.
 */
public interface ContentItem {

	/**
	 * @return the bounds on the page, in PDF user space.
	 */
	Rectangle2D getBounds();

	/**
	 * The listener is told when the item changes or is removed.
	 */
	void addItemListener(ItemChangeListener listener);
}
