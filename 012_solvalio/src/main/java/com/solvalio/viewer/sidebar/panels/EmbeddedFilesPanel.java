/*
 * Shows the document's embedded files in a sortable table laid over the viewer's layered pane,
 * just below the content pane's north component. The constructor builds the table model: when the
 * document's collection schema has fields, columns come from its visible fields and rows may be
 * ordered by the collection's Sort keys; otherwise fixed Name, Modified and Size columns are used.
 * Every row keeps its EmbeddedFile after the last column, and actions find a row's file through
 * the column whose class is FileEntry or through that trailing element. Double-clicks and popup
 * menu commands reach the host's EmbeddedFileActions. The panel only appears after show(), and
 * hide() takes away both the panel and its resize listener.
 */
package com.solvalio.viewer.sidebar.panels;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.DpiScale;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.util.SwingHelper;
import com.solvalio.viewer.PdfViewer;
import com.solvalio.viewer.document.PdfCollection;
import com.solvalio.pdf.EmbeddedFile;
import com.solvalio.viewer.document.ViewerDocument;
import com.solvalio.viewer.panels.impl.AttachmentActions;
import com.solvalio.viewer.popup.EmbeddedFilesPopup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Serves as the ActionListener for every popup item; the item's action command decides which
 * branch of actionPerformed runs.
 */
public class EmbeddedFilesPanel implements ActionListener {
	/**
	 * Header background, used by HeaderCellRenderer under any look and feel whose name does not
	 * contain "nimbus".
	 */
	private final static Color BACKGROUND = new Color(0xe0e0e0);

	/**
	 * Holds the JTable; its model and renderers are installed once by initTable during
	 * construction.
	 */
	protected EmbeddedFilesTablePanel tablePanel;
	protected PdfViewer doc;

	/**
	 * Built once in the constructor so that hide() removes the same instance that show() added;
	 * removal matches by identity.
	 */
	private final ComponentListener resizeListener;
	/**
	 * Created lazily on first use by getPopupMenu and reused for every later popup.
	 */
	private EmbeddedFilesPopup contextMenu;

	/**
	 * Set as action commands on the popup items in getPopupMenu and matched in actionPerformed.
	 */
	private static final String OPEN_COMMAND = "open";
	private static final String SAVE_COMMAND = "save";
	private static final String SAVE_ALL_COMMAND = "saveall";
	private static final String CONVERT_COMMAND = "convert";

	/**
	 * Used by formatSize; fewer decimals are shown as the value grows, so each size keeps at most
	 * four significant digits. Formatting follows the default locale's decimal separator.
	 */
	private static final DecimalFormat THREE_DECIMALS_FORMAT = new DecimalFormat("#.###"); //$NON-NLS-1$
	private static final DecimalFormat TWO_DECIMALS_FORMAT = new DecimalFormat("#.##"); //$NON-NLS-1$
	private static final DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("#.#"); //$NON-NLS-1$

	/**
	 * Constructor
	 * @param doc viewer whose embedded files are listed
	 * @throws PDFException 
	 */
	public EmbeddedFilesPanel(PdfViewer doc) throws PDFException {
		// initTable reads the embedded files and schema through buildModel, so a PDFException from
		// that step leaves the constructor before the resize listener is created.
		this.doc = doc;

		tablePanel = new EmbeddedFilesTablePanel();
		tablePanel.setBackground(tablePanel.getTable().getBackground());
		tablePanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
		// The label shows the localized "FileName" text followed by the name from the document's
		// file info.
		tablePanel.getFileNameLabel().setText(Localizer.bundle.getString("FileName") + ": " + doc.getDocument().getFileInfo().getFileName()); //$NON-NLS-1$ //$NON-NLS-2$

		initTable();

		// Every resize of the content pane recomputes the panel bounds so it keeps covering the
		// area under the north component.
		resizeListener = new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				updateBounds();
			}
		};
	}

	/**
	 * Sizes the panel before adding it so it is laid out at its final bounds when first shown.
	 */
	public void show() {
		updateBounds();

		// PALETTE_LAYER is above the default layer, so the panel is drawn over the content pane
		// without removing anything from it.
		SwingHelper.findRootPane(doc).getLayeredPane().add(tablePanel, JLayeredPane.PALETTE_LAYER);

		// The listener is registered on a later turn of the event dispatch thread; resizes that
		// happen before that turn do not move the panel.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				SwingHelper.findRootPane(doc).getContentPane().addComponentListener(resizeListener);

			}
		});

	}

	/**
	 * Undoes show(): the panel leaves the layered pane and the content pane stops notifying
	 * resizeListener.
	 */
	public void hide() {
		SwingHelper.findRootPane(doc).getLayeredPane().remove(tablePanel);
		SwingHelper.findRootPane(doc).getContentPane().removeComponentListener(resizeListener);
	}

	/**
	 * Requires the content pane to use a BorderLayout with a NORTH component; otherwise the cast
	 * or the getBounds call throws.
	 */
	protected void updateBounds() {
		// Cover the layered pane below the component in the north of the content pane
		JRootPane jrp = SwingHelper.findRootPane(doc);
		Rectangle lpfb = jrp.getLayeredPane().getBounds();
		Rectangle tbfb = ((BorderLayout) jrp.getContentPane().getLayout()).getLayoutComponent(BorderLayout.NORTH).getBounds();
		// Example: a 1000 x 700 layered pane with a 60 pixel tall north component gives bounds (0,
		// 60, 1000, 640).
		tablePanel.setBounds(0, tbfb.height, lpfb.width, lpfb.height - tbfb.height);
		tablePanel.validate();
		// Paints synchronously so the table does not trail behind the window while it is being
		// resized.
		tablePanel.paintImmediately(0, 0, tablePanel.getWidth(), tablePanel.getHeight());
	}

	/**
	 * Renderers are picked by the class getColumnClass reports for each column, so the column
	 * classes chosen in buildFileModel and getFieldClass decide how each cell is drawn.
	 */
	@SuppressWarnings("serial")
	private void initTable() throws PDFException {

		DefaultTableModel model = buildModel();

		tablePanel.getTable().setModel(model);
		// FileEntry columns get the icon renderer; the scaled icons fit the taller rows set at the
		// end of this method.
		tablePanel.getTable().setDefaultRenderer(FileEntry.class, new FileCellRenderer());

		// The DateFormat is created on first use and reused; values that are not Dates, such as
		// the empty string placed for missing values, are shown through ColorUtil.asString.
		tablePanel.getTable().setDefaultRenderer(Date.class, new DefaultTableCellRenderer() {
			DateFormat df;

			@Override
			public void setValue(Object dt) {
				if (df == null) {
					df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
				}

				if (dt instanceof Date) {
					setText(df.format((Date) dt));
				} else {
					setText(ColorUtil.asString(dt));
				}

			}
		});

		// Integer columns from "N" schema fields use this renderer, which aligns to the leading
		// edge.
		tablePanel.getTable().setDefaultRenderer(Number.class, new NumberCellRenderer());

		DefaultTableCellRenderer hcr = new DefaultTableCellRenderer() {
			final Border br = BorderFactory.createMatteBorder(0, 0, 0, 1, Color.white);

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				JComponent c = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				c.setBorder(br);
				return c;
			}
		};

		hcr.setBackground(BACKGROUND);
		hcr.setForeground(Color.white);
		hcr.setHorizontalAlignment(SwingConstants.CENTER);

		// One wrapping renderer is shared by every column that exists in the model at this point.
		HeaderCellRenderer renderer = new HeaderCellRenderer(tablePanel.getTable().getTableHeader().getDefaultRenderer());
		for (int i = 0; i < model.getColumnCount(); i++) {
			tablePanel.getTable().getColumnModel().getColumn(i).setHeaderRenderer(renderer);
		}

		// With the row sorter, view rows no longer match model rows, which is why every action
		// converts selected indices with convertRowIndexToModel before reading the model.
		tablePanel.getTable().setAutoCreateRowSorter(true);

		tablePanel.getTable().getTableHeader().getDefaultRenderer();

		// Popup triggers are checked on both press and release because platforms differ on which
		// of the two reports isPopupTrigger.
		tablePanel.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				handlePressed(evt);
			}

			@Override
			public void mouseReleased(MouseEvent evt) {
				handleReleased(evt);
			}

			@Override
			public void mouseClicked(MouseEvent evt) {
				handleClick(evt);
			}
		});

		// The font size passed in is the table font size scaled by 1.2 and truncated, for example
		// 12 becomes 14; DpiScale.scaleFontSize chooses between the two values given.
		Font biff = tablePanel.getTable().getFont().deriveFont(DpiScale.scaleFontSize(tablePanel.getTable().getFont().getSize(), (int) (tablePanel.getTable().getFont().getSize() * 1.2)));
		tablePanel.getTable().setFont(biff);
		tablePanel.getTable().getTableHeader().setFont(biff);
		// Row height follows the DPI factor, for example 63 pixels at a factor of 1.5.
		tablePanel.getTable().setRowHeight((int) (42.0 * DpiScale.getScaleFactor()));
	}

	/**
	 * Shows the menu when the press is the popup trigger.
	 */
	private void handlePressed(MouseEvent evt) {
		if (evt.isPopupTrigger()) {
			showPopup(evt);
		}
	}

	/**
	 * Shows the menu when the release is the popup trigger.
	 */
	private void handleReleased(MouseEvent evt) {
		if (evt.isPopupTrigger()) {
			showPopup(evt);
		}
	}

	/**
	 * A right-click on an unselected row changes the selection before the menu opens, so its
	 * commands act on the clicked row.
	 */
	private void showPopup(MouseEvent evt) {
		int row = tablePanel.getTable().rowAtPoint(evt.getPoint());

		// A click below the last row gives -1; the selection is kept and the menu still opens.
		if (row > -1) {
			if (!tablePanel.getTable().isRowSelected(row)) {
				// Add to the selection when Ctrl or the menu shortcut key is held, otherwise replace it
				if (evt.isControlDown()
						|| (evt.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
					tablePanel.getTable().addRowSelectionInterval(row, row);
				} else {
					tablePanel.getTable().setRowSelectionInterval(row, row);
				}
			}
		}

		// Coordinates are relative to the table, which is the invoker passed to show.
		getPopupMenu().show(tablePanel.getTable(), evt.getPoint().x, evt.getPoint().y);
	}

	/**
	 * Each branch searches for the column whose class is FileEntry because its position depends on
	 * the schema, and a schema may have none.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (ColorUtil.isEqual(e.getActionCommand(), OPEN_COMMAND)) {
			openSelected();
		} else if (ColorUtil.isEqual(e.getActionCommand(), SAVE_COMMAND)) {
			// Collects the files of all selected rows; rows without a file add nothing, and
			// saveFiles receives an empty list when nothing was found.
			List<IEmbeddedFile> efs = new Vector<IEmbeddedFile>();
			int[] rows = tablePanel.getTable().getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				// Selection indices are view indices under the row sorter and must be converted
				// before reading the model.
				int row = tablePanel.getTable().convertRowIndexToModel(rows[i]);

				// Get values from file name column (column whose class is FileEntry)
				int fileEntryColumn = -1;
				// Takes the first FileEntry column; later ones are ignored.
				for (int j = 0; j < tablePanel.getTable().getModel().getColumnCount(); j++) {
					if (tablePanel.getTable().getModel().getColumnClass(j) == FileEntry.class) {
						fileEntryColumn = j;
						break;
					}
				}

				// With no FileEntry column this row contributes nothing.
				if (fileEntryColumn >= 0) {
					Object oVal = tablePanel.getTable().getModel().getValueAt(row, fileEntryColumn);
					if (oVal instanceof FileEntry) {
						IEmbeddedFile ef = ((FileEntry) oVal).getEmbeddedFile();
						if (ef != null) {
							efs.add(ef);
						}
					}
				}
			}

			((ViewerHost) doc.getHost()).getEmbeddedFileActions().saveFiles(efs);

		} else if (e.getActionCommand() == SAVE_ALL_COMMAND) {
			// Walks every model row, so all files are saved whatever the current sort order or
			// selection.
			List<IEmbeddedFile> efs = new Vector<IEmbeddedFile>();

			// Model row indices are used directly here, so no conversion is needed.
			for (int row = 0; row < tablePanel.getTable().getModel().getRowCount(); row++) {

				// Get values from file name column (column whose class is FileEntry)
				int fileEntryColumn = -1;
				for (int j = 0; j < tablePanel.getTable().getModel().getColumnCount(); j++) {
					if (tablePanel.getTable().getModel().getColumnClass(j) == FileEntry.class) {
						fileEntryColumn = j;
						break;
					}
				}

				if (fileEntryColumn >= 0) {
					Object oVal = tablePanel.getTable().getModel().getValueAt(row, fileEntryColumn);
					if (oVal instanceof FileEntry) {
						IEmbeddedFile ef = ((FileEntry) oVal).getEmbeddedFile();
						if (ef != null) {
							efs.add(ef);
						}
					}
				}
			}

			((ViewerHost) doc.getHost()).getEmbeddedFileActions().saveFiles(efs);

		} else if (e.getActionCommand() == CONVERT_COMMAND) {

			// Only the first selected row is converted; the host's actions must be an
			// AttachmentActions, otherwise the cast throws ClassCastException.
			int row = tablePanel.getTable().getSelectedRow();
			if (row >= 0) {
				// Converted like the other branches because the sorter may have reordered rows.
				row = tablePanel.getTable().convertRowIndexToModel(row);

				// Get values from file name column (column whose class is FileEntry)
				int fileEntryColumn = -1;
				for (int j = 0; j < tablePanel.getTable().getModel().getColumnCount(); j++) {
					if (tablePanel.getTable().getModel().getColumnClass(j) == FileEntry.class) {
						fileEntryColumn = j;
						break;
					}
				}

				if (fileEntryColumn >= 0) {
					Object oVal = tablePanel.getTable().getModel().getValueAt(row, fileEntryColumn);
					if (oVal instanceof FileEntry) {
						IEmbeddedFile ef = ((FileEntry) oVal).getEmbeddedFile();
						if (ef != null) {
							((AttachmentActions) ((ViewerHost) doc.getHost()).getEmbeddedFileActions()).convertToPdf(ef);
						}
					}
				}
			}

		}
	}

	/**
	 * The items are wired once, when the popup is first built, so repeated calls never add this
	 * listener twice.
	 */
	private JPopupMenu getPopupMenu() {
		if (contextMenu == null) {
			contextMenu = new EmbeddedFilesPopup(false);
			contextMenu.getOpenItem().addActionListener(this);
			contextMenu.getOpenItem().setActionCommand(OPEN_COMMAND);

			contextMenu.getSaveItem().addActionListener(this);
			contextMenu.getSaveItem().setActionCommand(SAVE_COMMAND);

			contextMenu.getSaveAllItem().addActionListener(this);
			contextMenu.getSaveAllItem().setActionCommand(SAVE_ALL_COMMAND);

			contextMenu.getConvertItem().addActionListener(this);
			contextMenu.getConvertItem().setActionCommand(CONVERT_COMMAND);
		}

		return contextMenu.getMenu();

	}

	/**
	 * A double left-click opens every selected row; the first click of the pair has already
	 * selected the row under the mouse.
	 */
	private void handleClick(MouseEvent evt) {
		if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 2) {
			openSelected();
		}
	}

	/**
	 * Opens the file of each selected row through the host's EmbeddedFileActions.
	 */
	private void openSelected() {

		// Empty when nothing is selected, in which case nothing opens.
		int[] rows = tablePanel.getTable().getSelectedRows();

		for (int i = 0; i < rows.length; i++) {
			// Converts from view to model order, as the sorter may have reordered rows.
			int row = tablePanel.getTable().convertRowIndexToModel(rows[i]);

			// Get values from file name column (column whose class is FileEntry)
			int fileEntryColumn = -1;
			for (int j = 0; j < tablePanel.getTable().getModel().getColumnCount(); j++) {
				if (tablePanel.getTable().getModel().getColumnClass(j) == FileEntry.class) {
					fileEntryColumn = j;
					break;
				}
			}

			if (fileEntryColumn >= 0) {
				Object oVal = tablePanel.getTable().getModel().getValueAt(row, fileEntryColumn);
				if (oVal instanceof FileEntry) {
					IEmbeddedFile ef = ((FileEntry) oVal).getEmbeddedFile();
					((ViewerHost) doc.getHost()).getEmbeddedFileActions().openFile(ef);
				}
			} else {
				// The file itself is stored after the last visible column
				Object oAtt = tablePanel.getTable().getModel().getValueAt(row, tablePanel.getTable().getModel().getColumnCount());
				// Reading index getColumnCount works only because the models keep the trailing
				// element; DefaultTableModel.getValueAt reads the row vector directly.
				if (oAtt != null && oAtt instanceof EmbeddedFile) {
					((ViewerHost) doc.getHost()).getEmbeddedFileActions().openFile((EmbeddedFile) oAtt);
				}
			}
		}
	}

	/**
	 * The schema fields are sorted by their own ordering, which decides the column order in
	 * buildCustomModel.
	 */
	@SuppressWarnings("unchecked")
	private DefaultTableModel buildModel() throws PDFException {

		// Get list of the collection schema fields
		Hashtable<String, PdfCollection.SchemaField> fields = (Hashtable<String, PdfCollection.SchemaField>) ((ViewerDocument) doc.getDocument()).getCollection().getSchemaFields();
		// Collections.list copies the hashtable values into a new list, so sorting does not touch
		// the hashtable.
		List<PdfCollection.SchemaField> acroFields = Collections.list(fields.elements());
		Collections.sort(acroFields);

		// Get list of file entries
		Vector<IEmbeddedFile> plainEfs = doc.getDocument().getEmbeddedFiles();

		Vector<EmbeddedFile> vctFiles = new Vector<EmbeddedFile>();
		for (IEmbeddedFile ef : plainEfs) {
			// Every embedded file must be a EmbeddedFile, otherwise this cast throws.
			vctFiles.add((EmbeddedFile) ef);
		}

		// An empty schema means no collection columns, so the fixed three-column layout is used
		// instead.
		if (acroFields.isEmpty()) {
			return buildFileModel(vctFiles);
		} else {
			return buildCustomModel(vctFiles, fields, acroFields);
		}
	}

	/**
	 * Builds the fixed Name, Modified and Size model used when the collection defines no schema
	 * fields.
	 */
	private DefaultTableModel buildFileModel(Vector<EmbeddedFile> vctFiles) {

		// Create datamodel required by JTable
		// File Name, Modified, Size
		Vector<String> columnNames = new Vector<String>(Arrays.asList(new String[] { "Name", "Modified", "Size" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// Each row has one more element than there are columns: the EmbeddedFile itself is kept
		// after the last column.
		Vector<Vector<Object>> vctData = new Vector<Vector<Object>>();

		for (IEmbeddedFile ef : vctFiles) {
			EmbeddedFile pFile = (EmbeddedFile) ef;

			Vector<Object> row = new Vector<Object>();

			row.add(new FileEntry(pFile));
			// A null modification date is passed to the date renderer, which shows it through
			// ColorUtil.asString.
			row.add(pFile.getModDate());

			// The size is the length of the array getDeflatedContents returns.
			try {
				// If the contents cannot be read, an empty size is added so the row keeps its shape.
				row.add(new FileSize(new Integer(pFile.getDeflatedContents().length)));
			} catch (Exception e) {
				Logger.log(e);
				row.add(new FileSize(null));
			}
			// The trailing file is what openSelected reads when no column has class FileEntry.
			row.add(pFile);

			vctData.add(row);
		}

		// Rows are read only, and column classes pick the renderers installed by initTable.
		return new DefaultTableModel(vctData, columnNames) {

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return FileEntry.class;
				case 1:
					return Date.class;
				case 2:
					// The Size column holds FileSize values and is drawn through their toString.
					return Object.class;
				default:
					return Object.class;
				}
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}

			// DefaultTableModel's constructor calls setDataVector, and the standard version
			// resizes every row to the column count, which would drop the trailing EmbeddedFile;
			// this version keeps the row vectors exactly as built.
			@Override
			public void setDataVector(Vector dv, Vector cIds) {
				dataVector = dv != null ? dv : new Vector();
				columnIdentifiers = cIds != null ? cIds : new Vector();
				// Force creation of column models to reflect number of columns
				fireTableStructureChanged();
			}
		};

	}

	/**
	 * Orders the files by the collection's Sort entry when present, then builds one column per
	 * visible schema field, each row ending with its EmbeddedFile.
	 */
	private DefaultTableModel buildCustomModel(Vector<EmbeddedFile> vctFiles, Hashtable<String, PdfCollection.SchemaField> fields, List<PdfCollection.SchemaField> acroFields) {

		PdfCollection acroForm = ((ViewerDocument) doc.getDocument()).getCollection();
		
		// Sort the files
		try {
			// Without a Sort dictionary the files keep the order the document returned.
			if (acroForm.getCollectionDictionary().get("Sort") instanceof PdfDictionary) { //$NON-NLS-1$
				final ArrayList<String> lSortKeys = new ArrayList<String>();
				
				PdfDictionary dictSort = (PdfDictionary) acroForm.getCollectionDictionary().get("Sort"); //$NON-NLS-1$
				
				// "S" holds either an array of field keys, used in order, or a single key.
				if (dictSort.get("S") instanceof PdfArray) { //$NON-NLS-1$
					PdfContainer.ItemIterator iter = ((PdfArray) dictSort.get("S")).iterator(); //$NON-NLS-1$
					
					while (iter.hasNext()) {
						PdfObject pobjElem = iter.next();
						
						lSortKeys.add(pobjElem.asString());
					}
				} else if (dictSort.get("S") != null) { //$NON-NLS-1$
					// A single key becomes a one-element key list.
					lSortKeys.add(dictSort.get("S").asString()); //$NON-NLS-1$
				}

				// Collections.sort is stable, so files that tie on every key keep their document
				// order.
				if (!lSortKeys.isEmpty()) {

					// Example: with keys [Size, Name], two files compare by their Size values, and
					// only when those are equal by Name.
					Collections.sort(vctFiles, new Comparator<EmbeddedFile>() {

						@Override
						@SuppressWarnings("unchecked")
						public int compare(EmbeddedFile o1, EmbeddedFile o2) {

							int nSort = 0;

							// The loop stops at the first key that gives a non-zero result.
							for (int i = 0; i < lSortKeys.size() && nSort == 0; ++i) {
								try {
									Object value1 = getFieldValue((PdfCollection.SchemaField) fields.get(lSortKeys.get(i)), o1);

									Object value2 = getFieldValue((PdfCollection.SchemaField) fields.get(lSortKeys.get(i)), o2);

									// If either value is not Comparable, that key counts as a tie
									// and the next key decides; a PDFException while reading is
									// logged and also counts as a tie.
									if (value1 instanceof Comparable<?> && value2 instanceof Comparable<?>) {
										nSort = ((Comparable<Object>) value1).compareTo(value2);
									}
								} catch (PDFException pdFXc) {
									Logger.log(pdFXc);
								}
							}

							return nSort;
						}
					});
				}
			}
		} catch (PDFException pdFXc) {
			Logger.log(pdFXc);
		}

		// Create datamodel required by JTable
		Vector<String> columnNames = new Vector<String>();

		// Parallel to columnNames: index i holds the class of the i-th visible field, and
		// getColumnClass looks it up by the same index.
		final List<Class> columnClasses = new ArrayList<Class>();
		for (PdfCollection.SchemaField psField : acroFields) {
			if (psField.isVisible()) {
				columnNames.add(psField.getName());
				columnClasses.add(getFieldClass(psField));
			}
		}

		Vector<Vector<Object>> vctData = new Vector<Vector<Object>>();

		// A PDFException for one file drops only that file's row.
		for (EmbeddedFile pFile : vctFiles) {

			try {
				// Files without a file spec get no row at all.
				if (pFile.getFileSpec() == null) {
					continue;
				}

				Vector<Object> vctRow = new Vector<Object>();

				// Values of the visible fields
				for (PdfCollection.SchemaField psField : acroFields) {
					if (!psField.isVisible())
						continue;

					Object oVal = getFieldValue(psField, pFile);
					// A missing value becomes an empty string so every row has one cell per
					// visible column before the trailing file.
					vctRow.add((oVal != null) ? oVal : ""); //$NON-NLS-1$

				}

				// The trailing file is read by openSelected when no column has class FileEntry.
				vctRow.add(pFile);

				vctData.add(vctRow);
			} catch (PDFException pdFXc) {
				Logger.log(pdFXc);
			}
		}

		// Column classes come from getFieldClass, which picks the renderer for each column and
		// lets FileSize columns sort through FileSize.compareTo, as FileSize is Comparable.
		return new DefaultTableModel(vctData, columnNames) {

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return columnClasses.get(columnIndex);
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}

			// Same override as in buildFileModel, so the trailing EmbeddedFile survives
			// construction.
			@Override
			public void setDataVector(Vector dv, Vector cIds) {
				dataVector = dv != null ? dv : new Vector();
				columnIdentifiers = cIds != null ? cIds : new Vector();
				// Force creation of column models to reflect number of columns
				fireTableStructureChanged();
			}
		};

	}

	/**
	 * Returns null when the file has no file spec or no value is found for the field.
	 */
	private Object getFieldValue(PdfCollection.SchemaField psField, EmbeddedFile pFile) throws PDFException {

		if (pFile.getFileSpec() == null)
			return null;

		// A value in the file's CI dictionary under the field key comes first: a non-dictionary
		// value is used directly, a dictionary through its D entry.
		if (pFile.getFileSpec().get("CI") instanceof PdfDictionary) { //$NON-NLS-1$

			PdfDictionary dictCI = (PdfDictionary) pFile.getFileSpec().get("CI"); //$NON-NLS-1$
			PdfObject objCI = dictCI.get(psField.getKey());
			if (objCI != null) {
				// Whatever getPrimitiveValue returns here, null included, is returned without
				// trying the subtype branches below; a dictionary without D does fall through to
				// them.
				if (!(objCI instanceof PdfDictionary)) {
					return getPrimitiveValue(psField, objCI);
				} else if (((PdfDictionary) objCI).get("D") != null) { //$NON-NLS-1$
					return getPrimitiveValue(psField, ((PdfDictionary) objCI).get("D")); //$NON-NLS-1$
				}
			}
		}

		// Without a CI value the field subtype selects a property of the embedded file itself.
		if (ColorUtil.isEqual(psField.getSubtype(), "F")) { //$NON-NLS-1$
			return new FileEntry(pFile);
		} else if (ColorUtil.isEqual(psField.getSubtype(), "Desc")) { //$NON-NLS-1$
			return pFile.getDescription();
		} else if (ColorUtil.isEqual(psField.getSubtype(), "ModDate")) { //$NON-NLS-1$
			Date dModDate = pFile.getModDate();
			// When the file has no modification date, Params under EF is tried first, then Params
			// under EF's F entry.
			if (dModDate == null && pFile.getFileSpec().get("EF") instanceof PdfDictionary) { //$NON-NLS-1$
				PdfDictionary dictEF = (PdfDictionary) pFile.getFileSpec().get("EF"); //$NON-NLS-1$

				PdfDictionary dictParams = null;
				if (dictEF.get("Params") instanceof PdfDictionary) { //$NON-NLS-1$
					dictParams = (PdfDictionary) dictEF.get("Params"); //$NON-NLS-1$
				}

				// Reached only when EF has no Params dictionary of its own.
				if (dictParams == null && dictEF.get("F") instanceof PdfDictionary) { //$NON-NLS-1$
					PdfDictionary dictF = (PdfDictionary) dictEF.get("F"); //$NON-NLS-1$
					if (dictF.get("Params") instanceof PdfDictionary) { //$NON-NLS-1$
						dictParams = (PdfDictionary) dictF.get("Params"); //$NON-NLS-1$
					}
				}

				// An empty ModDate string is skipped, leaving the date null.
				if (dictParams != null && dictParams.get("ModDate") != null && !ColorUtil.isEmpty(dictParams.get("ModDate").asString())) { //$NON-NLS-1$ //$NON-NLS-2$
					dModDate = PdfConverter.parsePdfDate(dictParams.get("ModDate").asString()); //$NON-NLS-1$
				}
			}
			return dModDate;
		} else if (ColorUtil.isEqual(psField.getSubtype(), "CreationDate")) { //$NON-NLS-1$ 
			Date dCreateDate = pFile.getCreationDate();
			if (dCreateDate == null && pFile.getFileSpec().get("EF") instanceof PdfDictionary) { //$NON-NLS-1$
				PdfDictionary dictEF = (PdfDictionary) pFile.getFileSpec().get("EF"); //$NON-NLS-1$

				PdfDictionary dictParams = null;
				if (dictEF.get("Params") instanceof PdfDictionary) { //$NON-NLS-1$
					dictParams = (PdfDictionary) dictEF.get("Params"); //$NON-NLS-1$
				}

				if (dictParams == null && dictEF.get("F") instanceof PdfDictionary) { //$NON-NLS-1$
					PdfDictionary dictF = (PdfDictionary) dictEF.get("F"); //$NON-NLS-1$
					if (dictF.get("Params") instanceof PdfDictionary) { //$NON-NLS-1$
						dictParams = (PdfDictionary) dictF.get("Params"); //$NON-NLS-1$
					}
				}

				if (dictParams != null && dictParams.get("CreationDate") != null //$NON-NLS-1$
						&& !ColorUtil.isEmpty(dictParams.get("CreationDate").asString())) { //$NON-NLS-1$
					dCreateDate = PdfConverter.parsePdfDate(dictParams.get("CreationDate").asString()); //$NON-NLS-1$
				}
			}
			return dCreateDate;
		} else if (ColorUtil.isEqual(psField.getSubtype(), "Size")) { //$NON-NLS-1$ 
			// A Size entry under Params wins over the file's own getSize.
			if (pFile.getFileSpec().get("EF") instanceof PdfDictionary) { //$NON-NLS-1$
				PdfDictionary dictEF = (PdfDictionary) pFile.getFileSpec().get("EF"); //$NON-NLS-1$

				PdfDictionary dictParams = null;
				if (dictEF.get("Params") instanceof PdfDictionary) { //$NON-NLS-1$
					dictParams = (PdfDictionary) dictEF.get("Params"); //$NON-NLS-1$
				}

				if (dictParams == null && dictEF.get("F") instanceof PdfDictionary) { //$NON-NLS-1$
					PdfDictionary dictF = (PdfDictionary) dictEF.get("F"); //$NON-NLS-1$
					if (dictF.get("Params") instanceof PdfDictionary) { //$NON-NLS-1$
						dictParams = (PdfDictionary) dictF.get("Params"); //$NON-NLS-1$
					}
				}

				if (dictParams != null && dictParams.get("Size") != null) { //$NON-NLS-1$
					return new FileSize(new Integer(ColorUtil.toInt(dictParams.get("Size")))); //$NON-NLS-1$
				}
			}

			// If getSize throws, the error is logged and the method ends by returning null.
			try {
				return new FileSize(new Integer(pFile.getSize()));
			} catch (Exception e) {
				Logger.log(e);
			}
		} else if (ColorUtil.isEqual(psField.getSubtype(), "CompressedSize")) { //$NON-NLS-1$
			// The compressed size is read only from the Length entry of EF's F dictionary;
			// otherwise null is returned.
			if (pFile.getFileSpec().get("EF") instanceof PdfDictionary) { //$NON-NLS-1$
				PdfDictionary dictEF = (PdfDictionary) pFile.getFileSpec().get("EF"); //$NON-NLS-1$

				if (dictEF.get("F") instanceof PdfDictionary) { //$NON-NLS-1$
					PdfDictionary dictF = (PdfDictionary) dictEF.get("F"); //$NON-NLS-1$
					if (dictF.get("Length") != null) { //$NON-NLS-1$
						return new FileSize(new Integer(ColorUtil.toInt(dictF.get("Length")))); //$NON-NLS-1$
					}
				}
			}
		}

		return null;

	}

	/**
	 * Converts a CI value by subtype: S gives a String, D a parsed Date, N an Integer; any other
	 * subtype gives null.
	 */
	private Object getPrimitiveValue(PdfCollection.SchemaField psField, PdfObject objCI) {

		if (ColorUtil.isEqual(psField.getSubtype(), "S")) { //$NON-NLS-1$
			return objCI.asString();
		} else if (ColorUtil.isEqual(psField.getSubtype(), "D")) { //$NON-NLS-1$
			return PdfConverter.parsePdfDate(objCI.asString());
		} else if (ColorUtil.isEqual(psField.getSubtype(), "N")) { //$NON-NLS-1$ 
			return new Integer(ColorUtil.toInt(objCI));
		}

		return null;
	}

	/**
	 * Maps a field subtype to its column class; subtypes not listed give Object, drawn through
	 * toString.
	 */
	private Class getFieldClass(PdfCollection.SchemaField psField) {

		if (ColorUtil.isEqual(psField.getSubtype(), "S")) { //$NON-NLS-1$
			return String.class;
		} else if (ColorUtil.isEqual(psField.getSubtype(), "D")) { //$NON-NLS-1$
			return Date.class;
		} else if (ColorUtil.isEqual(psField.getSubtype(), "N")) { //$NON-NLS-1$
			return Integer.class;
		} else if (ColorUtil.isEqual(psField.getSubtype(), "F")) { //$NON-NLS-1$
			return FileEntry.class;
		} else if (ColorUtil.isEqual(psField.getSubtype(), "Desc")) { //$NON-NLS-1$
			return String.class;
		} else if (ColorUtil.isEqual(psField.getSubtype(), "ModDate")) { //$NON-NLS-1$
			return Date.class;
		} else if (ColorUtil.isEqual(psField.getSubtype(), "CreationDate")) { //$NON-NLS-1$ 
			return Date.class;
		} else if (ColorUtil.isEqual(psField.getSubtype(), "Size")) { //$NON-NLS-1$ 
			return FileSize.class;
		} else if (ColorUtil.isEqual(psField.getSubtype(), "CompressedSize")) { //$NON-NLS-1$
			return FileSize.class;
		}

		return Object.class;
	}

	/**
	 * Takes a size in bytes and starts in kilobytes, dividing by 1024 while the value is over
	 * 1000, stopping at gigabytes.
	 */
	private static String formatSize(int nSize) {

		String[] sUnits = { " KB", " MB", " GB" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		int nUnitIndex = 0;
		// Example: 500 bytes gives 0.488 KB, and 5120 bytes gives exactly 5 KB.
		float fSize = (nSize / 1024f);

		// Example: 2,000,000 bytes is 1953.125 KB, over 1000, so it becomes about 1.907 MB; 1010
		// KB likewise shows as about 0.986 MB.
		while (nUnitIndex < 2 && fSize > 1000) {
			fSize /= 1024;
			nUnitIndex++;
		}

		// Values under 10 keep three decimals, under 100 two, otherwise one.
		if (fSize < 10) {
			return THREE_DECIMALS_FORMAT.format(fSize) + sUnits[nUnitIndex];
		} else if (fSize < 100) {
			return TWO_DECIMALS_FORMAT.format(fSize) + sUnits[nUnitIndex];
		} else {
			return ONE_DECIMAL_FORMAT.format(fSize) + sUnits[nUnitIndex];
		}
	}

	/**
	 * Draws FileNode values with the inherited file renderer and anything else with a plain
	 * default renderer.
	 */
	private static class FileCellRenderer extends FileNodeRenderer {
		private FileCellRenderer() {
			// Each inherited icon is replaced by a copy resized to 32 pixels scaled by DPI.
			folderIcon = folderIcon.resized(CursorIcons.scaleByDpi(32));
			fileIcon = fileIcon.resized(CursorIcons.scaleByDpi(32));
			pdfIcon = pdfIcon.resized(CursorIcons.scaleByDpi(32));
			imageIcon = imageIcon.resized(CursorIcons.scaleByDpi(32));
			textIcon = textIcon.resized(CursorIcons.scaleByDpi(32));
			htmlIcon = htmlIcon.resized(CursorIcons.scaleByDpi(32));
			wordIcon = wordIcon.resized(CursorIcons.scaleByDpi(32));
			spreadsheetIcon = spreadsheetIcon.resized(CursorIcons.scaleByDpi(32));
		}

		/**
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
		 *      java.lang.Object, boolean, boolean, int, int)
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// FileNode values use the inherited rendering.
			if (value instanceof FileNode) {
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}

			// A new default renderer is created on each call for other values, such as the empty
			// string placed for missing fields.
			return new DefaultTableCellRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	/**
	 * Number renderer that aligns values to the leading edge instead of the trailing edge.
	 */
	private static class NumberCellRenderer extends DefaultTableCellRenderer.UIResource {
		public NumberCellRenderer() {
			super();
			setHorizontalAlignment(SwingConstants.LEADING);
		}
	}

	/**
	 * Wraps a byte count for display through formatSize and for ordering in sorted columns.
	 */
	private static class FileSize implements Comparable<FileSize> {

		final Integer size;

		FileSize(Integer sz) {
			size = sz;
		}

		@Override
		public String toString() {
			if (size != null) {
				return formatSize(size.intValue());
			}

			return ""; //$NON-NLS-1$
		}

		@Override
		public int compareTo(FileSize o) {
			// A null size counts as -1, so unknown sizes sort before zero-byte files; for example
			// null against 0 gives -1.
			int
			          s = size != null ? size.intValue() : -1,
			          os = o.size != null ? o.size.intValue() : -1;
			return s < os ? -1 : (s == os ? 0 : 1);
		}
	}

	/**
	 * Header renderer that wraps the table header's default renderer
	 */
	private static class HeaderCellRenderer implements TableCellRenderer {
		/**
		 * The header's own default renderer, captured in initTable before any column uses this
		 * wrapper.
		 */
		private final TableCellRenderer htr;

		public HeaderCellRenderer(TableCellRenderer defaultRenderer) {
			htr = defaultRenderer;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {

			// The wrapped renderer's component is changed in place only when it is a
			// DefaultTableCellRenderer; other components are returned untouched.
			Component annoying = htr.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			if (annoying instanceof DefaultTableCellRenderer) {
				DefaultTableCellRenderer p = ((DefaultTableCellRenderer) annoying);

				// The white right-edge border is added around the existing border for every look
				// and feel whose name does not contain "metal".
				if (!(UIManager.getLookAndFeel().getName().toLowerCase().contains("metal"))) //$NON-NLS-1$
					p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.white), p.getBorder()));

				// Nimbus keeps its own header background; every other look and feel gets
				// BACKGROUND.
				if (!UIManager.getLookAndFeel().getName().toLowerCase().contains("nimbus")) //$NON-NLS-1$
					p.setBackground(BACKGROUND);

				p.setHorizontalAlignment(SwingConstants.CENTER);

				return p;
			} else {
				return annoying;
			}
		}

	}

}
