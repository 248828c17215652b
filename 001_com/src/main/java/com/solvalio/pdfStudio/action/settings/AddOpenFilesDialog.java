package com.solvalio.pdfStudio.action.settings;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.gui.CopyrightPanelBase;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Wraps an OpenFilesDialog and fills its table with the given files, all of them preselected. It
 * records whether Add was pressed, and this object is the listener for both buttons.
 */
@SuppressWarnings("serial")
public class AddOpenFilesDialog extends CopyrightPanelBase implements	ActionListener {

	private static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT, FormatStyle.MEDIUM);
	private OpenFilesDialog dialog;
	private static final String ADD_FILES_COMMAND = "cmdAddOpenFiles"; //$NON-NLS-1$
	private static final String CANCEL_COMMAND = "cmdCancel"; //$NON-NLS-1$

	/**
	 * Stays CANCEL_RESULT unless the Add button fires.
	 */
	private int result = BaseDialog.CANCEL_RESULT;

	public AddOpenFilesDialog(Frame parent, ArrayList<File> filesList) {
		super();
		dialog = new OpenFilesDialog(parent);
		// Packing before setLocationRelativeTo means the placement uses the final size.
		dialog.pack();
		dialog.setLocationRelativeTo(parent);

		initTable(filesList);
	}

	private void initTable(ArrayList<File> filesList) {
		dialog.getAddButton().setActionCommand(ADD_FILES_COMMAND);
		dialog.getAddButton().addActionListener(this);

		dialog.getCancelButton().setActionCommand(CANCEL_COMMAND);
		dialog.getCancelButton().addActionListener(this);

		JTable table = dialog.getFileTable();

		table.setModel(new FileTableModel(filesList));

		DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {

				Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				if (value instanceof File) {
					File f = (File) value;
					setText(f.getName());
					setToolTipText(f.getAbsolutePath());
				}

				return component;
			}
			
		};
		
		// Registered for both File and String because getColumnClass reports the runtime class of
		// row 0: a File in column 0 and a String date in column 1. A File shows its name, with the
		// full path as tooltip. Date strings show as they are.
		table.setDefaultRenderer(java.io.File.class, cellRenderer);
		table.setDefaultRenderer(String.class, cellRenderer);
		table.getTableHeader().setDefaultRenderer(new LeftAlignedHeaderRenderer(table));
		table.getTableHeader().setReorderingAllowed(false);

		// Every row starts selected. The guard skips an empty list, where the interval would be
		// (0, -1).
		if (filesList.size() > 0){
			table.addRowSelectionInterval(0, filesList.size() - 1);
		}

		table.setShowGrid(true);
	}

	/**
	 * Show the dialog and return the result.
	 */
	int showDialog() {
		dialog.setVisible(true);
		return result;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		// Any other command, Cancel included, closes the dialog without changing result.
		if (ADD_FILES_COMMAND.equals(evt.getActionCommand())) {
			result = BaseDialog.OK_RESULT;
		}

		dialog.dispose();
	}

	public File[] getSelectedFiles() {

		// Selected row indices go straight to the model, so this assumes view and model rows are
		// in the same order. Column 0 holds the File.
		int[] idxs = dialog.getFileTable().getSelectedRows();

		File[] ret = new File[idxs.length];

		for (int i = 0; i < idxs.length; i++) {
			ret[i] = (File) dialog.getFileTable().getModel().getValueAt(idxs[i], 0);
		}
		return ret;
	}

	/**
	 * Table model listing the files with their modification dates.
	 */
	class FileTableModel extends AbstractTableModel {

		private String[] columnNames = new String[] { Localizer.bundle.getString("Name"), Localizer.bundle.getString("Date") }; //$NON-NLS-1$ //$NON-NLS-2$

		ArrayList<File> files;
		
		private String[] modifiedDates;

		/**
		 * Create a new table model for the given files
		 * 
		 * @param files
		 *            List of java.io.File objects
		 */
		public FileTableModel(ArrayList<File> files) {
			// Keeps the caller's list itself. The dates are computed once here, so the list must
			// keep its size and order afterwards.
			this.files = files;
			modifiedDates = new String[files.size()];
			// A file that does not exist shows this construction time. Real modification times are
			// also shown in the local zone, formatted as a SHORT date and MEDIUM
			// time in the default locale. For example, a file modified at 14:05:30 UTC shows
			// 16:05:30 in a UTC+2 zone.
			OffsetDateTime nowLocal = OffsetDateTime.ofInstant(Instant.now(), ZoneId.systemDefault());
			
			for (int i = 0; i < files.size(); i++) {
				try {
					if (files.get(i).exists()) {
					BasicFileAttributes attrs = Files.readAttributes(files.get(i).toPath(), BasicFileAttributes.class);
					modifiedDates[i] = dateFormatter.format(OffsetDateTime.ofInstant(attrs.lastModifiedTime().toInstant(), ZoneId.systemDefault()));
					} else {
						modifiedDates[i] = dateFormatter.format(nowLocal);
					}
				} catch (IOException e) {
					e.printStackTrace();
					modifiedDates[i] = "";
				}
			}
		}

		/**
		 * Get the number of columns
		 * 
		 * @return - The number of columns
		 */
		public int getColumnCount() {
			return columnNames.length;
		}

		/**
		 * Get the number of rows in this model.
		 * 
		 * @return - The number of rows
		 */
		public int getRowCount() {
			return files.size();
		}

		/**
		 * Get the column name at the specified column.
		 * 
		 * @param col
		 *            - The column to retrieve the name of
		 * @return - The String value for the column name
		 */
		public String getColumnName(int col) {
			return columnNames[col];
		}

		/**
		 * Get the object at the specified column and row
		 * 
		 * @param rowIndex
		 *            - The row of the data to retrieve
		 * @param columnIndex
		 *            - The column of the data to retrieve
		 * @return - The file for columnIndex = 0 and the modification date for
		 *         columnIndex = 1.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case 0:
				return files.get(rowIndex);
			case 1:
				return modifiedDates[rowIndex];
			}

			// Columns other than 0 and 1 fall back to the file.
			return files.get(rowIndex);
		}

		/**
		 * Get the class for the column at columnIndex
		 * 
		 * @param columnIndex
		 *            - The column whose class we want to get.
		 * @return - the class of the value at (0, columnIndex)
		 */
		@SuppressWarnings("unchecked")
		public Class<? extends Object> getColumnClass(int columnIndex) {
			// Reads row 0, so this needs at least one row and a non-null value in that cell.
			return getValueAt(0, columnIndex).getClass();
		}

	}
	
	private static class LeftAlignedHeaderRenderer implements TableCellRenderer {
		DefaultTableCellRenderer delegate;

		public LeftAlignedHeaderRenderer(JTable table) {
			// The cast requires the header's default renderer to be a DefaultTableCellRenderer.
			// Left alignment is set on that existing renderer itself, and every call is passed on
			// to it.
			this.delegate = (DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer();
			this.delegate.setHorizontalAlignment(SwingConstants.LEFT);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			return delegate.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row, column);
		}
	}

}
