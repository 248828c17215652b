package com.solvalio.notes.edits;

import com.solvalio.widgets.undo.EditCommand;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Removes a node from its parent in a tree's model; undo puts it back at the same index. The
 * model's listeners carry the change into the document.
 */
public class RemoveNodeEdit extends EditCommand {

	private final DefaultMutableTreeNode parent;
	private final DefaultMutableTreeNode node;
	private final JTree tree;
	private int index = -1;

	public RemoveNodeEdit(DefaultMutableTreeNode parent, DefaultMutableTreeNode node, JTree tree) {
		this.parent = parent;
		this.node = node;
		this.tree = tree;
	}

	@Override
	public void redo() {
		index = parent.getIndex(node);
		if (index >= 0) {
			((DefaultTreeModel) tree.getModel()).removeNodeFromParent(node);
		}
	}

	@Override
	public void undo() {
		if (index >= 0) {
			((DefaultTreeModel) tree.getModel()).insertNodeInto(node, parent, Math.min(index, parent.getChildCount()));
		}
	}
}
