/*
 * Layout element that also carries a path style and a numeric id.
 */
package com.solvalio.pdf.layout;

import com.solvalio.document.graphics.shapes.PathData;

public interface BlockElement extends LayoutElement {

	PathData getStyle();

	long getId();

}
