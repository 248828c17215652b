package com.solvalio.core.page.content;

import java.awt.geom.Rectangle2D;

/**
 * An object a page's content draws (text, path, image or form).
 */
public interface ContentElement {

	/**
	 * @return the bounds on the page, in PDF user space.
	 */
	Rectangle2D getBounds();
}
