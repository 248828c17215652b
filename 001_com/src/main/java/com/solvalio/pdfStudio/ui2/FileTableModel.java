package com.solvalio.pdfStudio.ui2;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Component;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The files of a FileListPanel, one row each: name, folder, size in KB and last modified date
 * (the four columns its FileComparator sorts by). Only files with one of the extensions are added
 * (any extension when there are none); a file already listed is not added twice.
 */
public class FileTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private final String[] extensions;
	private final Vector<File> files = new Vector<File>();
	private int sortColumn = 0;
	private boolean ascending = false;

	public FileTableModel(String[] extensions) {
		this.extensions = extensions;
	}

	/** The listed files themselves, in row order (sorting them reorders the rows). */
	public Vector<File> getFiles() {
		return files;
	}

	/** Adds the accepted files; true when at least one of them was accepted. */
	public boolean addFiles(File[] newFiles, Component parent) {
		boolean found = false;
		for (File f : newFiles) {
			if (f == null || f.isDirectory() || !isAccepted(f)) {
				continue;
			}
			found = true;
			if (!files.contains(f)) {
				files.add(f);
			}
		}
		fireTableDataChanged();
		return found;
	}

	private boolean isAccepted(File f) {
		if (extensions == null || extensions.length == 0) {
			return true;
		}
		String ext = ColorUtil.getExtension(f.getName());
		if (ColorUtil.isEmpty(ext)) {
			return false;
		}
		for (String e : extensions) {
			if (ext.equalsIgnoreCase(e)) {
				return true;
			}
		}
		return false;
	}

	/** Removes the rows (any order). */
	public void removeRows(int[] rows) {
		int[] sorted = rows.clone();
		java.util.Arrays.sort(sorted);
		for (int i = sorted.length - 1; i >= 0; i--) {
			if (sorted[i] >= 0 && sorted[i] < files.size()) {
				files.remove(sorted[i]);
			}
		}
		fireTableDataChanged();
	}

	/** Moves one row to another index; the caller fires the change once all moves are done. */
	public void moveRow(int from, int to) {
		if (from < 0 || from >= files.size() || to < 0 || to >= files.size()) {
			return;
		}
		File f = files.remove(from);
		files.add(to, f);
	}

	public int getSortColumn() {
		return sortColumn;
	}

	public void setSortColumn(int sortColumn) {
		this.sortColumn = sortColumn;
		fireTableDataChanged();
	}

	public boolean isAscending() {
		return ascending;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return files.size();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return Localizer.bundle.getString("Name"); //$NON-NLS-1$
		case 1:
			return Localizer.bundle.getString("Location"); //$NON-NLS-1$
		case 2:
			return Localizer.bundle.getString("Size"); //$NON-NLS-1$
		default:
			return LabelBundle.lookup.getString("LastModified"); //$NON-NLS-1$
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		File f = files.get(row);
		switch (column) {
		case 0:
			return f.getName();
		case 1:
			return f.getParent();
		case 2:
			return (f.length() / 1024) + " KB"; //$NON-NLS-1$
		default:
			return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(f.lastModified()));
		}
	}
}
