package com.solvalio.pdf.ui;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The tree of the ribbon editor: tabs, their groups, and the commands of each group. It starts
 * with an empty root; the editor sets its model.
 */
public class RibbonTree extends JTree {

	public RibbonTree() {
		super(new DefaultTreeModel(new DefaultMutableTreeNode()));
	}

	/**
	 * Expands every node; rows added by an expansion are expanded in turn.
	 */
	public void expandAll() {
		for (int row = 0; row < getRowCount(); row++) {
			expandRow(row);
		}
	}
}
