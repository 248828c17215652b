/*
 * Draws a group header row for the comment tree: a checked or unchecked icon, a page label, and a
 * count label pushed to the right edge. loadIcons builds both icons at a scaled size before the
 * icon label is created, and setChecked switches between them. revalidate and repaint do nothing,
 * so label changes never trigger layout or painting on their own.
 */
package com.solvalio.pdf.comments.tree;

import com.solvalio.graphics.icons.CheckedIcon;
import com.solvalio.graphics.icons.UncheckedIcon;
import com.solvalio.pdf.util.IconSizes;

import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class GroupNodeRenderer extends JPanel {
	private JLabel pageLabel;
	private JLabel pageNumberLabel;
	private int iconSize = 16;
	private Icon checkedIcon;
	private Icon uncheckedIcon;
	private JLabel iconLabel;

	public GroupNodeRenderer() {
		// Columns are icon, an unrelated gap, the page label, then a push gap that moves the count
		// label to the right.
		setLayout(new MigLayout("ins 5 5 5 7, gap 0", "[]unrel[]push[]")); //$NON-NLS-1$ //$NON-NLS-2$
		
		loadIcons();
		
		add (getIconLabel());
		add (getPageLabel());
		add (getPageNumberLabel());
	}
	
	public JLabel getPageLabel () {
		if (pageLabel == null) {
			pageLabel = new JLabel("PAGE 1"); //$NON-NLS-1$
		}
		return pageLabel;
	}
	
	public JLabel getPageNumberLabel () {
		if (pageNumberLabel == null) {
			pageNumberLabel = new JLabel("(1)"); //$NON-NLS-1$
		}
		return pageNumberLabel;
	}

	private JLabel getIconLabel() {
		if (iconLabel == null) {
			iconLabel = new JLabel();
			iconLabel.setIcon(uncheckedIcon);
		}
		return iconLabel;
	}
	
	public void setChecked (boolean bChecked) {
		getIconLabel().setIcon(bChecked ? checkedIcon : uncheckedIcon);
	}
	
	public void setLabelFont (Font fLabel) {
		getPageLabel().setFont(fLabel);
		getPageNumberLabel().setFont(fLabel);
	}
	
	public void setIconSize (int iSize) {
		// The label keeps its current icon after a size change until setChecked runs again.
		if (iconSize != iSize) {
			iconSize = iSize;
			loadIcons();
		}						
	}
	
	private void loadIcons() {
		checkedIcon = new CheckedIcon(IconSizes.scale(iconSize));
		uncheckedIcon = new UncheckedIcon(IconSizes.scale(iconSize));
	}
	
	/**
	 * Like Swing's DefaultTreeCellRenderer, this skips these calls because the row is only stamped
	 * onto the tree.
	 */
	public void revalidate () {}
	public void repaint (long tm, int x, int y, int width, int height) {}
	public void repaint (Rectangle r) { }
	public void repaint () { }

}
