/*
 * Holds a saved imposition layout: the number of page columns and rows on each sheet, plus the
 * sheet's width and height in points. It can be built new with the defaults, or rebuilt from an
 * ActionSettings node, where any value that is missing or won't parse keeps its default.
 * toSettings writes the layout back under an "Imposition" node, and getImposer hands the four
 * values to an Imposer.
 */
package com.solvalio.pdfStudio.imposition;

import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.settings.ActionSettings;

/**
 * A named imposition: how many pages go across and down each sheet, and the sheet size in points.
 */
public class ImpositionProfile extends ProfileItem {
	private static final String COLUMNS_KEY = "Columns"; //$NON-NLS-1$
	private static final String ROWS_KEY = "Rows"; //$NON-NLS-1$
	private static final String SHEET_WIDTH_KEY = "SheetWidth"; //$NON-NLS-1$
	private static final String SHEET_HEIGHT_KEY = "SheetHeight"; //$NON-NLS-1$

	/**
	 * The default layout is two pages across and one down. It is kept whenever a stored key is
	 * absent or unreadable.
	 */
	private int columns = 2;
	private int rows = 1;
	// US Letter landscape, the sheet two portrait Letter pages share
	private double sheetWidth = 792;
	private double sheetHeight = 612;

	public ImpositionProfile(String name, boolean showOnMenu) {
		super(name, showOnMenu);
	}

	public ImpositionProfile(ActionSettings settings) {
		super(settings);
		columns = readInt(settings, COLUMNS_KEY, columns);
		rows = readInt(settings, ROWS_KEY, rows);
		sheetWidth = readDouble(settings, SHEET_WIDTH_KEY, sheetWidth);
		sheetHeight = readDouble(settings, SHEET_HEIGHT_KEY, sheetHeight);
	}

	private static int readInt(ActionSettings settings, String key, int defaultValue) {
		try {
			// A missing key returns the default. Text such as "two" throws NumberFormatException
			// and also returns the default, so one bad value doesn't stop the profile from
			// loading.
			return settings.get(key) == null ? defaultValue : Integer.parseInt(settings.get(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static double readDouble(ActionSettings settings, String key, double defaultValue) {
		try {
			return settings.get(key) == null ? defaultValue : Double.parseDouble(settings.get(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public ActionSettings toSettings() {
		ActionSettings settings = new ActionSettings("Imposition"); //$NON-NLS-1$
		// The inherited item fields go into the node first, and then the four layout values are
		// added.
		saveTo(settings);
		settings.put(COLUMNS_KEY, columns);
		settings.put(ROWS_KEY, rows);
		settings.put(SHEET_WIDTH_KEY, sheetWidth);
		settings.put(SHEET_HEIGHT_KEY, sheetHeight);
		return settings;
	}

	/**
	 * @return the imposer that lays out a document by this profile
	 */
	public Imposer getImposer() {
		// Each call builds a new Imposer from the current values, so later setter calls don't
		// change an imposer already returned.
		return new Imposer(columns, rows, sheetWidth, sheetHeight);
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public double getSheetWidth() {
		return sheetWidth;
	}

	public void setSheetWidth(double sheetWidth) {
		this.sheetWidth = sheetWidth;
	}

	public double getSheetHeight() {
		return sheetHeight;
	}

	public void setSheetHeight(double sheetHeight) {
		this.sheetHeight = sheetHeight;
	}
}
