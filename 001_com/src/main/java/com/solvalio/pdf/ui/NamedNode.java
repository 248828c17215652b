package com.solvalio.pdf.ui;

import javax.swing.Icon;

/**
 * A tree node shown with its name and icon (IconTreeCellRenderer).
 */
public class NamedNode extends NamedTreeNode {

	public NamedNode(String name, Icon icon) {
		super(name, icon);
	}

	public String getDisplayName() {
		return String.valueOf(getUserObject());
	}
}
