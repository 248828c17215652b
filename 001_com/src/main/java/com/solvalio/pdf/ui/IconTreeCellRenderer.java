/*
 * Renders tree nodes by letting the base renderer set defaults, then overriding text, icon and
 * bold or plain font by node type, and painting text anti-aliased.
 */
package com.solvalio.pdf.ui;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JTree;

import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.swing.IconTreeNode;
import com.solvalio.viewer.panels.side.BaseTreeCellRenderer;

/** Tree cell renderer that sets the text, icon and font for named nodes. */
public class IconTreeCellRenderer extends BaseTreeCellRenderer {
	/**
	 * Returns a component with the icon suitable for the node.
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// The base call runs first so its text, icon and colors act as defaults that the branches
		// below replace.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

		if (value instanceof NamedNode) {
			setText(((NamedNode) value).getDisplayName());
		}

		// Checked before IconTreeNode, so a value matching both checks takes this branch.
		if (value instanceof NamedTreeNode) {

			NamedTreeNode ntn = (NamedTreeNode) value;
			setIcon(ntn.getIcon());
			if (ntn.isBold() == true) {
				setFont(getFont().deriveFont(Font.BOLD));
			} else {
				// The font is set on every call because one renderer component paints all rows;
				// otherwise a bold row would leave later rows bold.
				setFont(getFont().deriveFont(Font.PLAIN));
			}
		} else if (value instanceof IconTreeNode && ((IconTreeNode) value).getIcon() != null) {
			setIcon(((IconTreeNode) value).getIcon());
			setFont(getFont().deriveFont(Font.PLAIN));
		} else {

			// Fallback icons are rescaled for display DPI; only an ImageIcon exposes an image to
			// rescale.
			if (getIcon() instanceof ImageIcon) {
				setIcon(new ImageIcon(((ImageIcon) getIcon()).getImage().getScaledInstance(CursorIcons.scaleByDpi(getIcon().getIconWidth()),
						CursorIcons.scaleByDpi(getIcon().getIconHeight()), Image.SCALE_SMOOTH)));
			}
			setFont(getFont().deriveFont(Font.PLAIN));
		}

		return this;
	}

	/**
	 * The hint is applied before the base paint so the label text is drawn anti-aliased.
	 */
	@Override
	public void paint(Graphics g) {
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		super.paint(g);
	}
}
