package com.solvalio.pdf.ui;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node with a name and an icon that can be changed later; the ribbon editors use the icon
 * to mark the favorite group.
 */
public class NamedTreeNode extends DefaultMutableTreeNode {
	private Icon icon;
	private boolean bold;

	public NamedTreeNode(String name, Icon icon) {
		super(name);
		this.icon = icon;
	}

	/** The node's icon, or null for none. */
	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public boolean isBold() {
		return bold;
	}
}
