package com.solvalio.pdfStudio.ui2;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table header cell that marks the sorted column with the look and feel's ascending or
 * descending sort icon; subclasses say which column is sorted and in which direction.
 */
public abstract class SortableHeaderBase extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	protected abstract boolean isAscending(TableModel model);

	protected abstract int getSortColumnIndex(JTable table);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setHorizontalAlignment(JLabel.LEFT);
		setHorizontalTextPosition(JLabel.LEFT);
		setBorder(UIManager.getBorder("TableHeader.cellBorder")); //$NON-NLS-1$
		if (table != null) {
			setBackground(table.getTableHeader().getBackground());
			setForeground(table.getTableHeader().getForeground());
			setFont(table.getTableHeader().getFont());
		}
		Icon icon = null;
		if (table != null && column == getSortColumnIndex(table)) {
			icon = UIManager.getIcon(isAscending(table.getModel()) ? "Table.ascendingSortIcon" : "Table.descendingSortIcon"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		setIcon(icon);
		return this;
	}
}
