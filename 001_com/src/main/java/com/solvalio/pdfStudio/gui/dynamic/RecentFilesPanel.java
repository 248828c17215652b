/*
 * Shows recent files in a table with four columns (icon, name with path, last-viewed date, size)
 * inside a CardLayout. The layout switches to an empty-state illustration when the list is empty.
 * setFiles installs a new RecentFilesTableModel and then reapplies the column widths. Renderers
 * are chosen by the model's column classes. The name column uses FileRowRenderer, which highlights
 * the current text of the shared search field. getFileAt maps a row index back to its
 * RecentFileAction.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.gui.ribbon.DocumentCellRenderer;
import com.solvalio.pdfStudio.icons.SvgFileIcon;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.RecentFileAction;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

class RecentFilesPanel extends JPanel {

	private static final String FILES_CARD = "files"; //$NON-NLS-1$
	private static final String EMPTY_CARD = "empty"; //$NON-NLS-1$

	private final CardLayout cardLayout = new CardLayout();
	private JTable table;
	private JTextField searchField;

	/**
	 * aSearchField may be null, in which case the renderer highlights with an empty string.
	 * Calling getTable here builds the table before the scroll pane wraps it.
	 */
	RecentFilesPanel(JTextField aSearchField) {
		searchField = aSearchField;
		setLayout(cardLayout);
		setOpaque(true);
		putClientProperty("FlatLaf.styleClass", "homeViewRecentFilesScrollPane"); //$NON-NLS-1$ //$NON-NLS-2$

		JScrollPane scrollPane = new JScrollPane(getTable());
		scrollPane.setBorder(null);
		scrollPane.putClientProperty("FlatLaf.style", "border: null"); //$NON-NLS-1$ //$NON-NLS-2$
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		// Has no effect if the theme defines no thumb colour.
		applyScrollBarStyle(scrollPane);
		
		// Wrap in a panel with left padding
		JPanel scrollWrapper = new JPanel(new BorderLayout());
		scrollWrapper.setOpaque(false);
		scrollWrapper.setBorder(new EmptyBorder(0, ThemeSettings.scale(16), 0, 0));
		scrollWrapper.add(scrollPane, BorderLayout.CENTER);

		JPanel emptyPanel = createEmptyPanel();
		emptyPanel.setOpaque(false);

		// CardLayout shows the first card added, so the files card is visible until setFiles picks
		// one.
		add(scrollWrapper, FILES_CARD);
		add(emptyPanel, EMPTY_CARD);
	}

	private static void applyScrollBarStyle(JScrollPane sp) {
		Color c = UIManager.getColor("HomeRecentFilesCard.scrollBarThumb"); //$NON-NLS-1$
		if (c == null) {
			return;
		}
		// The mask drops the alpha, so 0xFF3366CC becomes "#3366CC", because the style string
		// takes only RGB.
		String hex = String.format("#%06X", c.getRGB() & 0xFFFFFF); //$NON-NLS-1$
		// Use the same thumb color for the normal, hover and pressed states
		String style = "thumb: " + hex + "; hoverThumbColor: " + hex + "; pressedThumbColor: " + hex; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sp.getVerticalScrollBar().putClientProperty("FlatLaf.style", style); //$NON-NLS-1$
		sp.getHorizontalScrollBar().putClientProperty("FlatLaf.style", style); //$NON-NLS-1$
	}

	/**
	 * files must not be null because isEmpty is called on it. The model reads this same vector, so
	 * later changes to it are not announced to the table.
	 */
	void setFiles(Vector<RecentFileAction> files) {
		getTable().setModel(new RecentFilesTableModel(files));
		// With JTable's default auto-creation of columns, setModel rebuilds the column model and
		// loses the earlier widths, so this call must follow setModel.
		updateColumnWidths();
		cardLayout.show(this, files.isEmpty() ? EMPTY_CARD : FILES_CARD);
	}

	RecentFileAction getFileAt(int row) {
		// Returns null before the table exists or when another model is installed. An out-of-range
		// row makes Vector.get throw ArrayIndexOutOfBoundsException.
		if (table != null && table.getModel() instanceof RecentFilesTableModel) {
			return ((RecentFilesTableModel) table.getModel()).getFileAt(row);
		}
		return null;
	}

	JTable getTable() {
		// Built lazily on the first call, which the constructor makes. The settings below apply
		// once.
		if (table == null) {
			table = new JTable();
			table.setRowHeight(ThemeSettings.scale(54));
			table.setShowGrid(false);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.setFillsViewportHeight(true);
			table.setShowHorizontalLines(false);
			table.setShowVerticalLines(false);

			Color tableBackground = ThemeSettings.getColor("HomeRecentFilesCard.tableBackground", Color.WHITE); //$NON-NLS-1$
			// The header's hover and pressed backgrounds are set to the table background, so the
			// header does not change colour when the pointer is over it.
			String bgHex = String.format("#%06X", tableBackground.getRGB() & 0xFFFFFF); //$NON-NLS-1$
			table.setBackground(tableBackground);
			table.getTableHeader().setBackground(tableBackground);
			table.getTableHeader().setReorderingAllowed(false);
			table.getTableHeader().putClientProperty("FlatLaf.style", //$NON-NLS-1$
					"hoverBackground: " + bgHex + "; pressedBackground: " + bgHex); //$NON-NLS-1$ //$NON-NLS-2$

			// Icon column renderer
			table.setDefaultRenderer(Icon.class, new DefaultTableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(JTable t, Object value, boolean sel, boolean focus,
						int row, int col) {
					JLabel lbl = (JLabel) super.getTableCellRendererComponent(t, value, sel, focus, row, col);
					lbl.setIcon((Icon) value);
					// Clears the text that super set from the value's toString, so only the icon
					// shows.
					lbl.setText(null);
					lbl.setHorizontalAlignment(SwingConstants.LEFT);
					lbl.setBorder(BorderFactory.createEmptyBorder(ThemeSettings.scale(7), 0, ThemeSettings.scale(7), 0));
					return lbl;
				}
			});

			// Date & Size column renderer
			table.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(JTable t, Object value, boolean sel, boolean focus,
						int row, int col) {
					JLabel label = (JLabel) super.getTableCellRendererComponent(t, value, sel, focus, row, col);
					label.setBorder(BorderFactory.createEmptyBorder(ThemeSettings.scale(20), ThemeSettings.scale(32), ThemeSettings.scale(20), 0));
					return label;
				}
			});

			// Two-line file name + path renderer
			table.setDefaultRenderer(RecentFileAction.class, new FileRowRenderer());

			table.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(JTable t, Object value, boolean sel, boolean focus, int row, int col) {
					// Builds a new label on every call. Column 0's header name is empty, so its
					// label is blank.
					JLabel label = new JLabel(value.toString());
					label.putClientProperty( "FlatLaf.styleClass", "homeViewRecentFilesColumnTitle" ); //$NON-NLS-1$ //$NON-NLS-2$
					label.setBorder(BorderFactory.createEmptyBorder(ThemeSettings.scale(16), ThemeSettings.scale(32), 0, 0));
					label.setOpaque(false);
					return label;
				}
			});
		}
		return table;
	}

	private void updateColumnWidths() {
		// Returns early if no model with columns is installed yet. Once it is past this check, the
		// code expects the four columns from RecentFilesTableModel.
		if (table == null || table.getColumnCount() == 0) {
			return;
		}
		TableColumnModel cm = table.getColumnModel();
		int iconW = ThemeSettings.scale(40);
		// Setting min, max and preferred to 40 scaled pixels fixes the icon column's width.
		cm.getColumn(0).setMinWidth(iconW);
		cm.getColumn(0).setMaxWidth(iconW);
		cm.getColumn(0).setWidth(iconW);
		cm.getColumn(0).setPreferredWidth(iconW);
		cm.getColumn(0).setResizable(false);
		
		// The name column gets only a preferred width and no minimum, so it can narrow further
		// than the date and size columns.
		int filePref = ThemeSettings.scale(752);
		cm.getColumn(1).setPreferredWidth(filePref);
		
		// Minimum widths keep the date and size columns from shrinking below their preferred
		// widths when the table narrows.
		int dateW = ThemeSettings.scale(172);
		cm.getColumn(2).setMinWidth(dateW);
		cm.getColumn(2).setWidth(dateW);
		cm.getColumn(2).setPreferredWidth(dateW);
		
		int sizeW = ThemeSettings.scale(152);
		cm.getColumn(3).setMinWidth(sizeW);
		cm.getColumn(3).setWidth(sizeW);
		cm.getColumn(3).setPreferredWidth(sizeW);
	}

	private JPanel createEmptyPanel() {
		JPanel panel = new JPanel(new MigLayout( "ins 0, flowy, aligny center, alignx center" )); //$NON-NLS-1$

		panel.setOpaque(false);

		// The illustration is drawn at 690 by 300 scaled pixels.
		JLabel emptyIcon = new JLabel(new SvgFileIcon("/images/empty-recent-files.svg", ThemeSettings.scale(690), ThemeSettings.scale(300)));
		JLabel titleLabel = new JLabel(LabelBundle.lookup.getString("HomeView.Recent.EmptyTitle"));
		titleLabel.putClientProperty("FlatLaf.styleClass", "homeViewRecentFilesEmptyTitle"); //$NON-NLS-1$ //$NON-NLS-2$
		
		JLabel subtitleLabel = new JLabel(LabelBundle.lookup.getString("HomeView.Recent.EmptySubtitle"));
		subtitleLabel.putClientProperty("FlatLaf.styleClass", "homeViewRecentFilesEmptySubtitle"); //$NON-NLS-1$ //$NON-NLS-2$
		// With flowy the illustration, title and subtitle stack vertically, each centred, with
		// scaled gaps of 32 and then 8 between them.
		panel.add(emptyIcon, "gapbottom " + ThemeSettings.scale(32) + ", alignx center") ;
		panel.add(titleLabel, "gapbottom " + ThemeSettings.scale(8) + ", alignx center") ;
		panel.add(subtitleLabel, "alignx center") ;
		return panel;
	}

	// Two-line cell renderer: file name above display name, both highlighted by the search text
	private class FileRowRenderer extends JPanel implements TableCellRenderer {
		/**
		 * One renderer instance paints every name cell, so each call must set the texts,
		 * highlights, colours and opacity again.
		 */
		private final DocumentCellRenderer.HighlightLabel mainLabel = new DocumentCellRenderer.HighlightLabel();
		private final DocumentCellRenderer.HighlightLabel pathLabel = new DocumentCellRenderer.HighlightLabel();

		FileRowRenderer() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			setBorder(BorderFactory.createEmptyBorder(ThemeSettings.scale(8), ThemeSettings.scale(32), ThemeSettings.scale(8), ThemeSettings.scale(0)));
			
			mainLabel.putClientProperty("FlatLaf.style", "font: +2");
			pathLabel.putClientProperty("FlatLaf.style", "font: -2");
			add(mainLabel);
			add(pathLabel);
		}

		@Override
		public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row,
				int col) {
			// The cast relies on getValueAt returning the RecentFileAction for column 1.
			RecentFileAction action = (RecentFileAction) value;
			mainLabel.setText(action.getFileName());
			pathLabel.setText(action.getDisplayName());
			
			// The search text is read at paint time, so highlights reflect the field only as of
			// the table's last repaint.
			String searchTerm = searchField != null ? searchField.getText() : ""; //$NON-NLS-1$
			mainLabel.highlight(searchTerm);
			pathLabel.highlight(searchTerm);

			// The cell is opaque only when selected. Unselected rows let the table background show
			// through.
			if (selected) {
				setBackground(t.getSelectionBackground());
				mainLabel.setForeground(t.getSelectionForeground());
				pathLabel.setForeground(t.getSelectionForeground());
				setOpaque(true);
			} else {
				// Use the table's background for normal rows
				setBackground(t.getBackground());
				mainLabel.setForeground(t.getForeground());
				pathLabel.setForeground(t.getForeground());
				setOpaque(false);
			}

			return this;
		}
	}

	/**
	 * Holds the vector passed to it rather than a copy. Rows are read from it directly.
	 */
	static class RecentFilesTableModel extends AbstractTableModel {
		private final Vector<RecentFileAction> files;
		/**
		 * Column 0 has an empty header name.
		 */
		private final String[] columnNames = { "", Localizer.bundle.getString("FileName"), LabelBundle.lookup.getString("LastModified"), Localizer.bundle.getString("Size") }; //$NON-NLS-3$ //$NON-NLS-4$
		/**
		 * One icon instance is returned for every row.
		 */
		private final SvgFileIcon docIcon = new SvgFileIcon("/images/ic_xodo-PDF.svg", ThemeSettings.scale(40), true);
		private java.time.format.DateTimeFormatter dateFormat = java.time.format.DateTimeFormatter.ofLocalizedDate(java.time.format.FormatStyle.MEDIUM);

		RecentFilesTableModel(Vector<RecentFileAction> files) {
			this.files = files;
		}

		@Override
		public int getRowCount() {
			return files.size();
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public Object getValueAt(int row, int col) {
			RecentFileAction action = files.get(row);
			switch (col) {
			case 0:
				return docIcon;
			case 1:
				return action;
			case 2:
				// The date shown comes from getLastViewed.
				return formatDate(action.getLastViewed());
			case 3:
				// A missing file object counts as 0 bytes and shows as "0 B".
				return formatSize(action.getFile() == null ? 0L : action.getFile().length());
			default:
				return null;
			}
		}

		@Override
		public Class<?> getColumnClass(int col) {
			switch (col) {
			case 0:
				return Icon.class;
			case 1:
				return RecentFileAction.class;
			default:
				return String.class;
			}
		}

		@Override
		public String getColumnName(int col) {
			return columnNames[col];
		}

		RecentFileAction getFileAt(int row) {
			return files.get(row);
		}

		private String formatDate(long timestamp) {
			// A zero or negative timestamp shows the placeholder instead of a date.
			if (timestamp <= 0) {
				return "-- --"; //$NON-NLS-1$
			}
			// Formatted in the system default time zone with the locale's MEDIUM date style.
			return Instant
					.ofEpochMilli(timestamp)
					.atZone(ZoneId.systemDefault())
					.format(dateFormat);
		}

		/**
		 * Uses 1024-based units: digitGroups is floor(log1024(bytes)), clamped to TB. Below 1024
		 * bytes the count is exact, e.g. "512 B". Larger values get three significant digits, e.g.
		 * 1536 gives "1.50 KB", or a whole number from 999.5 of a unit upward. The decimal separator
		 * follows the default locale.
		 */
		public static String formatSize(long bytes) {
			// Zero or negative sizes both show as "0 B".
			if (bytes <= 0) return "0 B"; //$NON-NLS-1$
			final String[] units = { "B", "KB", "MB", "GB", "TB" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			int digitGroups = Math.max( 0,
						Math.min( (int)(Math.log(bytes) / Math.log(1024)),
									units.length - 1 ) );
			// Below 1024 bytes, the count is printed without any division.
			if (digitGroups == 0) return bytes + " " + units[digitGroups]; //$NON-NLS-1$

			double sizeInUnit = bytes / Math.pow(1024, digitGroups);

			// The %.0f branch stops %.3g from switching to scientific notation. For example,
			// 1,048,000 bytes gives digitGroups 1 and 1023.4 KB, so it prints "1023 KB" rather
			// than "1.02e+03 KB". Sizes of 1024^5 bytes or more stay in TB because of the clamp.
			return String.format( sizeInUnit >= 999.5 ? "%.0f %s" : "%.3g %s", sizeInUnit, units[ digitGroups ] ); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
