package com.solvalio.ui.panels.navigation;

import com.solvalio.document.Destination;
import com.solvalio.document.DocumentAccess;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.common.PdfLabels.LabelResources;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.viewer.panels.side.BasePanel;
import com.solvalio.viewer.panels.side.SidePanelToolbar;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The "Destinations" pane of a viewer's side panel: a table of the named destinations of the
 * document shown, a name and the page it goes to on each row, under a header strip that holds the
 * pane's buttons. Selecting one row goes to its destination. The rows are read again when the
 * viewer shows another document.
 */
public class NavigationTablePanel extends BasePanel {

	/**
	 * The rows, in an ItemsTableModel.
	 */
	protected final JTable table = new JTable(new ItemsTableModel());

	/**
	 * The document whose destinations are listed; null while the viewer shows none.
	 */
	protected PdfDocumentReader document;

	private final SidePanelToolbar header = new SidePanelToolbar();

	public NavigationTablePanel(Viewer viewer, SidePanel sidePanel, JPanel sideToolbarPanel) {
		super(viewer, sidePanel, sideToolbarPanel);
		table.getSelectionModel().addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && table.getSelectedRowCount() == 1) {
				goTo(table.getModel().getValueAt(table.getSelectedRow(), 0).toString());
			}
		});
		add(header, BorderLayout.PAGE_START);
		add(new JScrollPane(table), BorderLayout.CENTER);
		if (sidePanel != null) {
			sidePanel.addPane("Destinations", this); //$NON-NLS-1$
		}
		viewer.addPropertyChangeListener("document", e -> loadItems()); //$NON-NLS-1$
		loadItems();
	}

	/**
	 * The strip above the table, a SidePanelToolbar the pane adds its buttons to.
	 */
	public JComponent getHeaderComponent() {
		return header;
	}

	/**
	 * Lists the named destinations of the viewer's document, in the document's order.
	 */
	protected void loadItems() {
		document = viewer.getDocument();
		ItemsTableModel model = (ItemsTableModel) table.getModel();
		model.clear();
		if (document == null) {
			return;
		}
		try {
			Vector<String> names = document.getDestinationList();
			if (names != null) {
				for (String name : names) {
					Destination dest = DocumentAccess.getDestinations(document).getDestination(new PdfName(name));
					model.updateItem(name, dest != null && dest.getPageIndex() != null ? dest.getPageIndex() : 0, null);
				}
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
	}

	/**
	 * Shows the page of the named destination.
	 */
	protected void goTo(String name) {
		try {
			Destination dest = DocumentAccess.getDestinations(document).getDestination(new PdfName(name));
			if (dest != null && dest.getPageIndex() != null) {
				viewer.setPage(dest.getPageIndex());
			}
		} catch (PDFException e) {
			viewer.showError(null, e);
		}
	}

	/**
	 * The rows of the table: a destination's name and the number of its page (from 1; 0 when it
	 * goes to no page of the document).
	 */
	protected static class ItemsTableModel extends AbstractTableModel {

		private final Vector<String> names = new Vector<String>();
		private final Vector<Integer> pages = new Vector<Integer>();

		@Override
		public int getRowCount() {
			return names.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return LabelResources.getString(column == 0 ? "Destination" : "Page"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public Object getValueAt(int row, int column) {
			return column == 0 ? names.get(row) : pages.get(row);
		}

		public void removeItem(int row) {
			names.remove(row);
			pages.remove(row);
			fireTableRowsDeleted(row, row);
		}

		/**
		 * The row of the name gets the new name, when one is given, and the page, when it is
		 * above 0; without such a row, one is added with the name and the page.
		 */
		public void updateItem(String name, int page, String newName) {
			int row = names.indexOf(name);
			if (row < 0) {
				names.add(name);
				pages.add(Integer.valueOf(page));
				fireTableRowsInserted(names.size() - 1, names.size() - 1);
				return;
			}
			if (newName != null) {
				names.set(row, newName);
			}
			if (page > 0) {
				pages.set(row, Integer.valueOf(page));
			}
			fireTableRowsUpdated(row, row);
		}

		void clear() {
			names.clear();
			pages.clear();
			fireTableDataChanged();
		}
	}
}
