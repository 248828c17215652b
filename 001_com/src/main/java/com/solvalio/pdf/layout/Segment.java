package com.solvalio.pdf.layout;

import java.util.List;

/**
 * A cell segment of a table.
 */
public interface Segment {
	/**
	 * @return The number of columns it spans.
	 */
	public int getSpan();

	/**
	 * @return True if this element is a continuation of the previous cell.
	 */
	public boolean isContinuation();

	/**
	 * @return The elements in this segment.
	 */
	public List<LayoutElement> getItems();
}
