/*
 * Renders list cells for preview items. The list calls getListCellRendererComponent for each cell,
 * which stores the item and its selection state in this one reused component. paint then draws a
 * rounded outline when the cell is selected and draws the item's image inset by two pixels.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.notes.util.PreviewItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class ItemCellRenderer extends JComponent implements ListCellRenderer {
	private PreviewItem item;
	private boolean selected;

	private final Color selectionColor = UIManager.getColor("List.selectionBackground");

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The cast throws ClassCastException for any value that is not a PreviewItem, so the list
		// model must hold only those.
		item = (PreviewItem) value;
		this.selected = isSelected; 

		setPreferredSize(item.getPreferredCellSize());
		setSize(item.getPreferredCellSize());

		return this;
	}

	@Override
	public void paint(Graphics g) {
		if (selected) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(selectionColor);
			// The outline is inset by one pixel and uses the item's cell size for both width and
			// height, so it is always square.
			g2d.drawRoundRect(1, 1, item.getCellSize() - 3, item.getCellSize() - 3, 5, 5);
		}
		g.drawImage(item.getImage(), 2, 2, null);
	}
}
