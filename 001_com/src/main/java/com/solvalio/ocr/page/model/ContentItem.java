package com.solvalio.ocr.page.model;

import java.awt.geom.Rectangle2D;

/**
 * An item of a page's content (text, path, image or form).
 */
public interface ContentItem {

	/**
	 * @return the bounds in PDF user space, or null when unknown.
	 */
	Rectangle2D getBounds();
}
