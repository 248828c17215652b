package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfStudio.prefs.FontReplacementSettings.FontMapping;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

/**
 * Model for the font mapping dialog
 */
public class FontMappingTableModel extends DefaultTableModel {
	/**
	 * Names and classes are parallel arrays indexed by the COLUMN_ constants. The column count
	 * comes from the classes.
	 */
	private static final String[] COLUMN_NAMES = {LabelBundle.lookup.getString("Font"), LabelBundle.lookup.getString("Replacement"), LabelBundle.lookup.getString("Always"),};
	private static final Class<?>[] COLUMN_CLASSES = {String.class, String.class, Boolean.class, };
	public static final int COLUMN_FONT = 0;
	public static final int COLUMN_REPLACEMENT = 1;
	public static final int COLUMN_ALWAYS = 2;

	private List<FontMapping> rows;
	private RowComparator rowComparator = new RowComparator();
	/**
	 * True until the first sort ends. Only that first sort on the replacement column breaks ties
	 * by font name.
	 */
	private boolean sortTieBreak = true;

	/**
	 * Construct a FontMappingTableModel object
	 */
	FontMappingTableModel() {
		rows = new ArrayList<FontMapping>();
	}

	/**
	 * @return A set of font names
	 */
	public Set<String> getFontNames() {
		Set<String> fonts = new HashSet<String>();
		for (FontMapping row : rows) {
			fonts.add(row.fontName);
		}
		return fonts;
	}

	/**
	 * Construct a FontMappingTableModel object
	 * 
	 * @param rows
	 */
	FontMappingTableModel(List<FontMapping> rows) {
		// The given list is kept, not copied, so changes made through this model appear in the
		// caller's list.
		setRows(rows);
	}

	/**
	 * Add rows to this model
	 * 
	 * @param rows
	 */
	public void addAllRows(List<FontMapping> rows) {
		for (FontMapping row : rows) {
			addRowIfAbsent(row);
		}
		// A single data-changed event is fired after all rows are added.
		fireTableDataChanged();
	}

	/**
	 * Add a row if it is absent (does not exist) in the list.
	 * 
	 * @param row
	 */
	private void addRowIfAbsent(FontMapping row) {
		// Fonts are matched with ColorUtil.isEqual. The first mapping for a font is kept, and
		// later ones are ignored.
		if (isFontAbsent(row)) {
			rows.add(row);
		}
	}

	/**
	 * Add a row if the font mapping is absent in the list
	 * 
	 * @param row
	 * 
	 */
	public void addRow(FontMapping row) {
		addRowIfAbsent(row);
		fireTableDataChanged();
	}

	/**
	 * @param row
	 * @return True if the font is absent, false otherwise
	 */
	private boolean isFontAbsent(FontMapping row) {

		for (FontMapping existingRow : rows) {
			if (ColorUtil.isEqual(existingRow.fontName, row.fontName)) {
				// Already exists
				return false;
			}
		}

		// Font is absent
		return true;
	}

	/**
	 * Set the rows in this model
	 * 
	 * @param rows
	 */
	void setRows(List<FontMapping> rows) {
		this.rows = rows;
		fireTableDataChanged();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_CLASSES.length;
	}

	@Override
	public int getRowCount() {
		if (rows != null) {
			return rows.size();
		} else {
			return 0;
		}
	}

	@Override
	public String getColumnName(int col) {
		return COLUMN_NAMES[col];
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row past the end returns null instead of throwing.
		if (row < rows.size()) {
			if (col == COLUMN_FONT) {
				return rows.get(row).fontName;
			} else if (col == COLUMN_REPLACEMENT) {
				return rows.get(row).replacement;
			} else if (col == COLUMN_ALWAYS) {
				return rows.get(row).always;
			}
		}
		return null;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (col == COLUMN_ALWAYS && value instanceof Boolean) {
			FontMapping oldRow = rows.get(row);
			// Only the Always flag changes. The row is replaced by a new mapping that keeps the
			// other fields.
			FontMapping row2 = new FontMapping(oldRow.fontName, oldRow.replacement, ((Boolean) value).booleanValue(), oldRow.enabled);
			rows.set(row, row2);
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return COLUMN_CLASSES[columnIndex];
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Only allow the "Always" column to be edited.
		if (col == COLUMN_ALWAYS) {
			return true;
		}
		return false;
	}

	void sortRows(int column, boolean order) {
		// Sort the rows by the given column; on the replacement column,
		// equal replacements are ordered by font during the first sort
		rowComparator.sortColumn = column;
		rowComparator.ascending = order;
		// Collections.sort is stable. Sorting by replacement after sorting by font keeps the font
		// order within equal replacements, even without the tie break.
		Collections.sort(rows, rowComparator);

		fireTableRowsUpdated(0, rows.size() - 1);
		sortTieBreak = false;
	}

	/**
	 * Remove all rows from the list
	 */
	public void clearRows() {
		rows.clear();
		fireTableDataChanged();
	}

	/**
	 * Remove the row at the specified index
	 * 
	 * @param index
	 */
	@Override
	public void removeRow(int index) {
		rows.remove(index);
		fireTableRowsDeleted(index, index);
	}

	/**
	 * @return A list of all the rows
	 */
	public List<FontMapping> getRows() {
		return rows;
	}

	/**
	 * @param row
	 *            Row index of table
	 * @return A FontMapping object
	 */
	public FontMapping getRow(int row) {
		// An out-of-range index returns null.
		if (row < 0 || row >= rows.size()) {
			return null;
		}
		return rows.get(row);
	}

	public void updateRow(FontMapping row) {
		for (int i = 0; i < rows.size(); i++) {
			// Font names must match exactly with equals, and only the first match is replaced.
			// With no match, nothing changes.
			if (rows.get(i).fontName.equals(row.fontName)) {
				rows.set(i, row);
				fireTableRowsUpdated(i, i);
				return;
			}
		}
	}

	public FontMapping findRow(String fontName) {
		for (int i = 0; i < rows.size(); i++) {
			FontMapping row = rows.get(i);
			if (row.fontName.equals(fontName)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Compare two FontMapping objects to sort them
	 */
	class RowComparator implements Comparator<FontMapping> {
		int sortColumn;
		boolean ascending;

		@Override
		public int compare(FontMapping a, FontMapping b) {

			int ret = 0;

			// A column other than the three compares as 0, which leaves the order unchanged.
			if (sortColumn == COLUMN_ALWAYS) {
				Boolean aBoolean = a.always;
				Boolean bBoolean = b.always;

				// In ascending order false sorts before true. Descending order negates every
				// result.
				ret = aBoolean.compareTo(bBoolean);
			} else if (sortColumn == COLUMN_REPLACEMENT) {
				ret = ColorUtil.compare(a.replacement, b.replacement);
				// Break tie by considering font
				boolean tiebreak = sortTieBreak;
				if (tiebreak && ret == 0) {
					ret = a.fontName.compareTo(b.fontName);
				}
			} else if (sortColumn == COLUMN_FONT) {
				ret = a.fontName.compareTo(b.fontName);
			}
			if (!ascending) {
				ret = -ret;
			}
			return ret;
		}
	}

}
