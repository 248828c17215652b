/*
 * Supplies the sort direction and the view index of the sort column from a FileTableModel; any
 * other model gives false and column 0.
 */
package com.solvalio.pdfStudio.ui2;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class SortableHeaderRenderer extends SortableHeaderBase {

	@Override
	protected boolean isAscending(TableModel model) {
		if (model instanceof FileTableModel) {
			return ((FileTableModel)model).isAscending();
		}
		return false;
	}

	@Override
	protected int getSortColumnIndex(JTable table) {
		if (table.getModel() instanceof FileTableModel) {
			return table.convertColumnIndexToView(((FileTableModel)table.getModel()).getSortColumn());
		}
		return 0;
	}
}
