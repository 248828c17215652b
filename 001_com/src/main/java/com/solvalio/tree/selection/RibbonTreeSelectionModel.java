package com.solvalio.tree.selection;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Selection of the ribbon editor's tree: the selected nodes are all of one level (tabs, groups or
 * commands), so one move, delete or rename applies to nodes of one kind. Paths added at another
 * level than the selection's are left out.
 */
public class RibbonTreeSelectionModel extends DefaultTreeSelectionModel {

	private final JTree tree;

	public RibbonTreeSelectionModel(JTree tree) {
		this.tree = tree;
	}

	public JTree getTree() {
		return tree;
	}

	@Override
	public void addSelectionPaths(TreePath[] paths) {
		TreePath lead = getLeadSelectionPath();
		if (lead == null || paths == null) {
			super.addSelectionPaths(paths);
			return;
		}
		int level = lead.getPathCount();
		int n = 0;
		for (TreePath p : paths) {
			if (p != null && p.getPathCount() == level) {
				n++;
			}
		}
		TreePath[] kept = new TreePath[n];
		n = 0;
		for (TreePath p : paths) {
			if (p != null && p.getPathCount() == level) {
				kept[n++] = p;
			}
		}
		super.addSelectionPaths(kept);
	}
}
