/*
 * A tree node whose leaf state comes from a StampEntry user object and which turns its subtree
 * into a matching tree of ActionSettings. buildTree recurses depth-first over the children in
 * order and adds each non-null child result to this node's settings.
 */
package com.solvalio.pdfStudio.ui2;

import com.solvalio.pdfStudio.util.StampEntry;
import com.solvalio.settings.ActionSettings;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

public class TreeItemNode extends DefaultMutableTreeNode {

	public TreeItemNode() {
		// A plain Object as user object makes isLeaf report a folder. buildTree needs a StampEntry
		// on every node it visits, so the cast there throws ClassCastException for such a node.
		this(new Object());
	}

	public TreeItemNode(Object obj) {
		super(obj);
	}

	/**
	 * The leaf state comes from the stamp entry; any other user object is
	 * treated as a folder.
	 */
	@Override
	public boolean isLeaf() {

		if (getUserObject() != null && getUserObject() instanceof StampEntry) {

			return ( (StampEntry) getUserObject()).isLeaf();

		}

		return false;

	}

	public ActionSettings buildTree() {

		ActionSettings obj = ( (StampEntry) getUserObject()).getActionSettings();
		
		// Leaves and folders without children return their own settings without recursing.
		if (isLeaf() || getChildCount() <= 0) 
			return obj;

		Enumeration<?> enu = children();
		while (enu.hasMoreElements()) {

			TreeItemNode childNode = ((TreeItemNode) enu.nextElement());

			ActionSettings child = childNode.buildTree();
			// Children that yield null settings are skipped.
			if (child != null)
				obj.addChild(child);

		}

		return obj;
	}
}
