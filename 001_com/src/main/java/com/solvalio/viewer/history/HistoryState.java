package com.solvalio.viewer.history;

import java.util.List;
import java.util.Vector;

/**
 * The view history of a viewer at one moment: the pages shown, in order (1-based), and which of
 * them is the current one. Undo goes back to an earlier view, redo forward again.
 */
public class HistoryState {

	private final Vector<Integer> pages;
	private int index;

	public HistoryState(List<Integer> pages, int index) {
		this.pages = new Vector<Integer>(pages);
		this.index = Math.min(index, this.pages.size() - 1);
	}

	public List<Integer> getPages() {
		return pages;
	}

	/**
	 * The index of the current view in getPages; -1 when there is none.
	 */
	public int getIndex() {
		return index;
	}

	public boolean canUndo() {
		return index > 0;
	}

	public boolean canRedo() {
		return index < pages.size() - 1;
	}

	/**
	 * Makes the current view the last one: the views that redo would return to are dropped.
	 */
	public void commit() {
		pages.setSize(index + 1);
	}
}
