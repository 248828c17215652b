package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.StampEntry;

/**
 * Tests on the nodes of the stamp tree the stamp menus are built from.
 */
public class TreeNodes {

	private TreeNodes() {
	}

	/**
	 * A folder without a name (the root of a stamp library) is hidden: its stamps are not given a
	 * submenu of their own.
	 */
	public static boolean isHiddenNode(TreeItemNode node) {
		Object entry = node.getUserObject();
		if (!(entry instanceof StampEntry) || ((StampEntry) entry).isStamp()) {
			return false;
		}
		String name = ((StampEntry) entry).getName();
		return name == null || name.trim().length() == 0;
	}
}
