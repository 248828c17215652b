/*
 * Contract for producing layout items: width-limited items for a line, word-sized items, and all
 * remaining items in one list.
 */
package com.solvalio.layout.text.line.source;

import com.solvalio.paging.LayoutException;
import com.solvalio.layout.text3.LayoutItem;

import java.util.List;

public interface LineSource
{

	boolean hasMore();

	LayoutItem nextItem(float availableSpace) throws LayoutException;

	LayoutItem nextItem(float availableSpace, boolean lineEnding)
			throws LayoutException;

	List<LayoutItem> remainingItems() throws LayoutException;
}
