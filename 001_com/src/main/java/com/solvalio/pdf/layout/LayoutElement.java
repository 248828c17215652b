/*
 * Common contract for laid-out page items: bounds, selection, visitor dispatch, grouping and
 * linking.
 */
package com.solvalio.pdf.layout;

import java.awt.geom.Rectangle2D;

public interface LayoutElement {
	
	Rectangle2D getBounds();
	
	boolean isSelectable();

	void accept(LayoutVisitor visitor);

	boolean isGroup();

	void link(LayoutElement sink);
	

}
