package com.solvalio.pdf.layout;

import java.util.List;

/**
 * Elements laid out side by side in columns.
 */
public interface Grid extends LayoutElement {

	/**
	 * @return the columns, each a section of its own elements.
	 */
	List<Section> getColumns();
}
