/*
 * A view of one page, made of its page info, its overall bounds and the elements added to it.
 */
package com.solvalio.pdf.layout;

import java.awt.geom.Rectangle2D;
import java.util.List;

public interface PageView {
	
	void addElement(LayoutElement ce);

	PageInfo getPageInfo();

	Rectangle2D getBounds();

	List<LayoutElement> getElements();

}
