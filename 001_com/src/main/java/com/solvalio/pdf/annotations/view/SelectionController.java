package com.solvalio.pdf.annotations.view;

/**
 * A selection that can be switched to object select: then a click or a marquee selects the page
 * objects (annotations and fields) as objects to move and size, rather than acting on them.
 */
public interface SelectionController {

	void setObjectSelect(boolean objectSelect);

	boolean isObjectSelect();
}
