package com.solvalio.pdf.layout;

import java.util.List;

/**
 * A source of tabular data.
 */
public interface TableSource extends LeafElement {
	/**
	 * @return A list of the widths of the gaps between columns.
	 */
	public List<Double> getGapWidths();

	/**
	 * @return A list of each column as a layout.
	 */
	public List<ScaledLayout> getColumns();
}
