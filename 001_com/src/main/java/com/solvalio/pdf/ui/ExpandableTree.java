package com.solvalio.pdf.ui;

import javax.swing.JTree;

/**
 * A tree whose rows can all be expanded or collapsed at once.
 */
public class ExpandableTree extends JTree {

	public ExpandableTree() {
		super();
	}

	/**
	 * Expands every row; rows opened by an expansion are expanded too, as the row count grows.
	 */
	public void expandAll() {
		for (int row = 0; row < getRowCount(); row++) {
			expandRow(row);
		}
	}

	/**
	 * Collapses every row from the last up, so each parent closes after its children.
	 */
	public void collapseAll() {
		for (int row = getRowCount() - 1; row >= 0; row--) {
			collapseRow(row);
		}
	}
}
