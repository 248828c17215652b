package com.solvalio.pdfStudio.certificate;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.TimestampServer;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.TimestampServerStore;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * The table of the stored time-stamp servers: name, URL and which one is the default. It reads
 * the store on each paint, so after a change updateUI shows the current list.
 */
public class TimestampServerList extends JTable {

	public TimestampServerList() {
		super(new AbstractTableModel() {
			private final String[] columns = { LabelBundle.lookup.getString("DisplayName"), Messages.getString("URL"), //$NON-NLS-1$ //$NON-NLS-2$
					LabelBundle.lookup.getString("Default") }; //$NON-NLS-1$

			@Override
			public int getRowCount() {
				return TimestampServerStore.getServers().size();
			}

			@Override
			public int getColumnCount() {
				return columns.length;
			}

			@Override
			public String getColumnName(int column) {
				return columns[column];
			}

			@Override
			public Class<?> getColumnClass(int column) {
				return column == 2 ? Boolean.class : String.class;
			}

			@Override
			public Object getValueAt(int row, int column) {
				TimestampServer server = TimestampServerStore.getServers().get(row);
				switch (column) {
				case 0:
					return server.getDisplayName();
				case 1:
					return server.getServerURL();
				default:
					return TimestampServerStore.isDefaultServer(server);
				}
			}
		});
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setFillsViewportHeight(true);
	}

	/**
	 * The server of the selected row, or null.
	 */
	public TimestampServer getSelectedServer() {
		int row = getSelectedRow();
		if (row < 0 || row >= TimestampServerStore.getServers().size()) {
			return null;
		}
		return TimestampServerStore.getServers().get(row);
	}
}
