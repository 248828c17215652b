package com.solvalio.pdf.swing;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node with a text and an optional icon. A folder node shows as a folder even when it has
 * no children.
 */
public class IconTreeNode extends DefaultMutableTreeNode {
	private final Icon icon;
	private boolean folder;

	public IconTreeNode(String text, Icon icon) {
		super(text);
		this.icon = icon;
	}

	/** The node's icon, or null for the tree's default one. */
	public Icon getIcon() {
		return icon;
	}

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	@Override
	public boolean isLeaf() {
		return !folder && super.isLeaf();
	}
}
