package com.solvalio.viewer.panels.side;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The tree cell renderer the side panel trees start from. The same component draws every row,
 * so whatever a subclass sets for one row (a border, a colour) is reset here before the next.
 */
public class BaseTreeCellRenderer extends DefaultTreeCellRenderer {

	/**
	 * The font size of the trees in their large (touch) mode.
	 */
	public static final float largeFontSize = com.solvalio.signature.ui.ScaledTreeCellRenderer.largeFontSize;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		setBorder(null);
		setForeground(null);
		return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	}
}
