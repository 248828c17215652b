/*
 * Builds a Swing panel that holds an ordered list of files in a table, with buttons to add files
 * or a folder, remove rows, and move selected rows up, down, to the top or to the bottom. Files
 * arrive from file dialogs, a directory picker or drag and drop, are filtered by the accepted
 * extensions, and are handed to the FileTableModel, which holds the list. The panel itself listens
 * for actions, keys and drops on its buttons, table and scroll pane. Each component is created
 * lazily by its getter, so the constructors wire listeners by calling those getters. Clicking a
 * header sorts the model's file vector and flips the model's ascending flag.
 */
package com.solvalio.pdfStudio.ui2;

import com.solvalio.mb.icons.FirstLastIcon;
import com.solvalio.mb.icons.NavigationArrowIcon;
import com.solvalio.mb.icons.TrashIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.support.FileTransferHandler;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.VerticalSeparator;
import com.solvalio.pdfStudio.controls.ToolButton;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.DirectoryPicker;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.swing.MigLayout;

public class FileListPanel implements ActionListener, KeyListener, DropTargetListener {

	private JTable table = null;
	private FileTableModel model = null;
	protected JPanel panel = null;
	
	private JLabel dropLabel = null;
	private JButton addFilesButton = null;
	private JButton addFolderButton = null;
	
	private ToolButton excludeButton = null;
	private ToolButton moveUpButton = null, toTopButton = null;
	private ToolButton toBottomButton = null, moveDownButton = null;
	
	private static final String CMD_ADD_FILES = "AddFiles";
	private static final String CMD_ADD_FOLDER = "AddFolder";
	private static final String CMD_DEL_ROW = "DelRow";
	private static final String CMD_MOVE_DOWN = "MoveDown";
	private static final String CMD_MOVE_UP = "MoveUp";
	private static final String CMD_TO_TOP = "ToTop";
	private static final String CMD_TO_BOTTOM = "ToBottom";
	
	protected Component parent = null;
	/**
	 * Accepted extensions, compared case-insensitively in isAcceptedFile; null accepts any file
	 * that has an extension. They also appear in the no-files message and are given to the table
	 * model.
	 */
	protected String [] extensions = null;
	/**
	 * When set, the add-files dialog uses these filters with the first one preselected, while
	 * extensions alone still decide what folders and drops add.
	 */
	protected FileFilter[] filters = null;
	private NotesViewer context;
	protected AppSettings appSettings;
	// the folder the add dialogs start in, and whether they open (true) or save files
	private String startFolder = ""; //$NON-NLS-1$
	private int dialogMode = FileDialogUtils.OPEN_MODE;


	/**
	 * The context is used only for the table's transfer handler; the other constructors chain
	 * here, so the listener wiring below runs for every instance.
	 */
	public FileListPanel(Component parent, String[] extensions, NotesViewer context) {
		this.context = context;
		this.parent = parent;
		this.extensions = extensions;

		MouseAdapter headerListener = new MouseAdapter() {
			
			/**
			 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
			 */
			@Override
			public void mouseClicked(MouseEvent e) {
				// getColumnIndexAtX gives -1 for a click beyond the last column, and converting -1
				// keeps it -1, so such clicks do not sort.
				int col = getTable().getColumnModel().getColumnIndexAtX(e.getX());
				int modelCol = getTable().convertColumnIndexToModel(col);
				// Only click counts of one sort; the second event of a double-click has a count of
				// 2, so a double-click sorts once rather than twice.
				if (e.getClickCount() == 1 && modelCol != -1) {
					sortByColumn(modelCol);
				}
			}
		};

		getTable().getTableHeader().addMouseListener(headerListener);
		
		getAddFilesButton().addActionListener(this);
		getAddFilesButton().setActionCommand(CMD_ADD_FILES);
		getAddFolderButton().addActionListener(this);
		getAddFolderButton().setActionCommand(CMD_ADD_FOLDER);
		getExcludeButton().addActionListener(this);
		getExcludeButton().setActionCommand(CMD_DEL_ROW);
		getMoveUpButton().addActionListener(this);
		getMoveUpButton().setActionCommand(CMD_MOVE_UP);
		getMoveDownButton().addActionListener(this);
		getMoveDownButton().setActionCommand(CMD_MOVE_DOWN);
		getToTopButton().addActionListener(this);
		getToTopButton().setActionCommand(CMD_TO_TOP);
		getToBottomButton().addActionListener(this);
		getToBottomButton().setActionCommand(CMD_TO_BOTTOM);
		getTable().addKeyListener(this);
		
	}

	public FileListPanel(Component parent, String[] extensions, FileFilter[] filters, NotesViewer context) {
		this(parent, extensions, context);
		this.filters = filters;
	}

	/**
	 * Passes a null context to the transfer handler; open picks the open or save mode of the file
	 * dialogs, and a null start folder keeps the empty default.
	 */
	public FileListPanel(Component parent, AppSettings appSettings, String[] extensions, FileFilter[] filters, boolean open, String startFolder) {
		this(parent, extensions, filters, null);
		this.appSettings = appSettings;
		this.dialogMode = open ? FileDialogUtils.OPEN_MODE : FileDialogUtils.SAVE_MODE;
		if (startFolder != null) {
			this.startFolder = startFolder;
		}
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// Commands are compared by reference, so they only match the constant strings set on the
		// buttons in the constructor.
		if (ev.getActionCommand() == CMD_ADD_FILES) {
			addFiles();
		} else if (ev.getActionCommand() == CMD_ADD_FOLDER) {
			addFolder();
		} else if (ev.getActionCommand() == CMD_DEL_ROW) {
			removeSelectedRows();
		} else if (ev.getActionCommand() == CMD_MOVE_UP) {
			moveSelectedUp();
		} else if (ev.getActionCommand() == CMD_MOVE_DOWN) {
			moveSelectedDown();
		} else if (ev.getActionCommand() == CMD_TO_BOTTOM) {
			moveSelectedToBottom();
		} else if (ev.getActionCommand() == CMD_TO_TOP) {
			moveSelectedToTop();
		}
	}

	/**
	 * 
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		// Delete on the focused table removes the selected rows, as the trash button does.
		if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			removeSelectedRows();
		}
	}

	private void removeSelectedRows() {
		int[] rows = getTable().getSelectedRows();
		
		// The row to select afterwards is the one that followed the last removed row, shifted up
		// by the number removed: with rows 2, 3 and 4 selected it is 4 + 1 - 3 = 2, which after
		// removal holds the row that was at 5; with rows 1 and 4 it is 3. This relies on JTable
		// returning selected rows in ascending order.
		if (rows != null && rows.length > 0) {
			// Determine the next row to select
			int rowToselect = rows[rows.length - 1] + 1 - rows.length;

			// When the removed rows were the last ones, the computed index equals the new row
			// count, so nothing is selected.
			getModel().removeRows(rows);
			
			// Select the next row
			if (rowToselect >= 0 && rowToselect < getTable().getRowCount()) {
				getTable().setRowSelectionInterval(rowToselect, rowToselect);
			}
		}
	}

	protected void addFiles() {

		File[] files = null;
		
		// Filters take priority; without them, up to nine extensions are passed to the dialog, and
		// ten or more fall back to no extension restriction.
		if (filters != null) {
			files = StudioApp.chooseFiles(parent, startFolder, false, dialogMode, filters, filters[0]);
		} else if (extensions != null && extensions.length < 10) {
			files = StudioApp.browseFiles(parent, startFolder, false, dialogMode, extensions);
		} else {
			// With too many extensions, pass null and let the user select any extension
			files = StudioApp.browseFiles(parent, startFolder, false, dialogMode, (String[]) null);
		}
		
		// A cancelled dialog yields null and nothing is added; otherwise the parent shows the wait
		// cursor while the model adds the files, then gets its previous cursor back.
		if (files != null){
			Cursor crsr = parent.getCursor();
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			getModel().addFiles(files, parent);
			parent.setCursor(crsr);
		}
		
	}

	protected void addFolder() {
		// The folder is added without its subfolders; a cancelled picker returns null and nothing
		// happens.
		File dir = DirectoryPicker.chooseDirectory(startFolder, parent);
		if (dir != null) {
			addDirectory(dir, false);
		}
	}

	/**
	 * Gathers the accepted files of dir, recursing into subfolders only when bSubDir is true,
	 * copies them to an array for the model, and reports when the model returns false. The parent
	 * must be non-null, since its cursor is switched.
	 */
	protected void addDirectory(File dir, boolean bSubDir) {

		// Get a list of files
		Vector<File> vctFiles = new Vector<File>();
		// listFiles returns null when dir is not a readable directory, which collectFiles treats
		// as empty.
		collectFiles(vctFiles, dir.listFiles(), bSubDir);
		File[] fileList = new File[vctFiles.size()];
		for (int i = 0; i < vctFiles.size(); i++) {
			fileList[i] = vctFiles.get(i);
		}
		
		Cursor crsr = parent.getCursor();
		parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		boolean bFilesFound = getModel().addFiles(fileList, parent);
		parent.setCursor(crsr);
		
		if (!bFilesFound){
			showNoFilesFound();
		}
		
	}

	/**
	 * Appends to vctFiles in listing order; plain files pass through isAcceptedFile, directories
	 * are descended into only when bSubDir is true, and a null array adds nothing.
	 */
	protected void collectFiles(Vector<File> vctFiles, File[] files, boolean bSubDir){
		if (files == null){
			return;
		}
		
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory() == false) {
				if (isAcceptedFile(files[i])) {		
					vctFiles.add(files[i]);
				}
			}
			
			if (files[i].isDirectory() && bSubDir){
				collectFiles(vctFiles, files[i].listFiles(), bSubDir);
			}
		}
	}
	
	/**
	 * Joins the accepted extensions with commas, so {"pdf", "fdf"} gives "pdf, fdf"; with a null
	 * or empty extensions array a generic message is shown instead.
	 */
	protected void showNoFilesFound(){
		if (extensions != null && extensions.length > 0){
			String description = ""; //$NON-NLS-1$
			description = extensions[0];
			for (int i = 1; i < extensions.length; i++) {
				description += ", " + extensions[i]; //$NON-NLS-1$
			}
			MessageDialog.showMessage(parent, LabelBundle.lookup.getString("NoFilesFoundOfType") + ": " + description); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			MessageDialog.showMessage(parent, LabelBundle.lookup.getString("NoFilesFound")); //$NON-NLS-1$
		}
	}
	
	/**
	 * A file whose extension ColorUtil reports as empty is rejected even when extensions is null;
	 * otherwise a null array accepts it, and a non-null one needs a case-insensitive match.
	 */
	private boolean isAcceptedFile(File f) {
		boolean blnAccept = false;
		String ext = ColorUtil.getExtension(f.getName());

		if (ColorUtil.isEmpty(ext) == false) {
			
			
			if (extensions != null) {
				for (int i = 0; i < extensions.length; i++) {
					if (ext.equalsIgnoreCase(extensions[i])) {
						blnAccept = true;
						break;
					}
				}
			} else {
				blnAccept = true;
			}
		}
		return blnAccept;
	}

	/*
	 * 1. Sort by name 
	 * 2. Sort by path 
	 * 3. Sort by file size 
	 * 4. Sort by last modified date
	 */
	private void sortByColumn(int col) {
		// The comparator gets the negation of the current flag, which is the value the flag takes
		// after the toggle below, so each header click alternates the direction.
		Vector<File> vctFiles = model.getFiles();

		Collections.sort(vctFiles, new FileComparator(col, !getModel().isAscending()));
		getModel().setSortColumn(col);
		getModel().setAscending(!getModel().isAscending());
	}

	/**
	 * Moves each selected row up by one and reselects the moved rows. Runs of adjacent selected
	 * rows move together, and a run that starts at row 0 stays put. Each RowRange records a run's
	 * new position: start is the row above the run (or 0 when it is pinned), end is the run's last
	 * row minus one (or unchanged when pinned). With rows 0, 1 and 4 of six selected, rows 0 and 1
	 * stay and give range 0-1, and row 4 moves to 3 and gives 3-3.
	 */
	private void moveSelectedUp() {
		int [] arrSelRows = getTable().getSelectedRows();
		Vector<RowRange> vctRows = new Vector<RowRange>();
		RowRange rowRange = new RowRange();
		boolean blnPreviousWasAdded = false;
		// False only while the first run touches row 0; any row moved afterwards sets it back to
		// true, so later runs move normally.
		boolean blnTopIsReached = true;
		
		for (int i = 0; i < arrSelRows.length; i++) {
			//If reached a new range, save range and create new range to be filled.
			if (rowRange.end != -1) {
				vctRows.add(rowRange);
				rowRange = new RowRange();
			}
			
			int rowId = arrSelRows [i];
			
			//Set start row 
			if (i == 0) {
				if (rowId == 0) {
					rowRange.start = 0;
					blnTopIsReached = false;
				} else {
					rowRange.start = rowId - 1;
				}
			} else {
				// A row directly after the previous selected one continues the current run; a gap
				// starts a new run whose new position begins one row above it.
				if (rowId == arrSelRows [i - 1] + 1) {
					//previous row was added
					blnPreviousWasAdded = true;
					
				} else {
					//previous row was not added
					rowRange.start = rowId - 1;
					blnPreviousWasAdded = false;
				}
			}
			
			//Only move if not top row, unless top row reached, and previous row was added
			if ((!blnPreviousWasAdded && rowId != 0 ) || (blnPreviousWasAdded && blnTopIsReached)){
				blnTopIsReached = true;
				getModel().moveRow(rowId, rowId - 1);	
			}
			
			//Set end row
			if (i == arrSelRows.length - 1 || rowId + 1 != arrSelRows [i + 1]){
				//If top row is reached, and current row is not moved, end range here
				if ((blnPreviousWasAdded && blnTopIsReached == false) || (!blnPreviousWasAdded && rowId == 0) ) {
					rowRange.end = rowId;
				} else {
					rowRange.end = rowId - 1;
				}
				
				if (i == arrSelRows.length - 1) {
					vctRows.add(rowRange);
				}
			}
		}
		// The table is notified once after all moves, then the saved ranges are added to the
		// selection model, cast to DefaultListSelectionModel, the kind a JTable holds by default.
		getModel().fireTableDataChanged();
		
		DefaultListSelectionModel selModel = (DefaultListSelectionModel) getTable().getSelectionModel();
		for (int i = 0; i < vctRows.size(); i++) {
			RowRange range = (RowRange) vctRows.get(i);
			selModel.addSelectionInterval(range.start, range.end);
		}
		
		// Scroll to selection if not visible
		if (arrSelRows.length > 0 && arrSelRows [0] - 1 >= 0) {
			// Scrolls to the row above the first original selection, where the topmost moved row
			// now sits, but only when it lies outside the visible area.
			Rectangle rcCellBounds = getTable().getCellRect(arrSelRows [0] - 1, 0, true);
			if (!getTable().getVisibleRect().contains(rcCellBounds)){
				getTable().scrollRectToVisible(rcCellBounds);
			}
		}
	}

	/**
	 * Mirror image of moveSelectedUp: walks the selection from the bottom, keeps a run ending on
	 * the last row in place, and records each run's new range from the row below it. With rows 3
	 * and 5 of six selected, row 5 stays and gives 5-5, and row 3 moves to 4 and gives 4-4.
	 */
	private void moveSelectedDown() {
		int [] arrSelRows = getTable().getSelectedRows();
		Vector<RowRange> vctRows = new Vector<RowRange>();
		RowRange rowRange = new RowRange();
		boolean blnPreviousWasAdded = false;
		boolean blnBottomIsReached = true;
		
		int nRowCount = getTable().getRowCount();
		
		// Walking downward lets each row of a run move into the slot just vacated below it: with
		// rows 2 and 3 selected, 3 goes to 4 first, then 2 goes to 3.
		for (int i = arrSelRows.length - 1; i >= 0; i--) {
			//If reached a new range, save range and create new range to be filled.
			if (rowRange.end != -1) {
				vctRows.add(rowRange);
				rowRange = new RowRange();
			}
			
			int rowId = arrSelRows [i];
			
			//Set start row 
			if (i == arrSelRows.length - 1) {
				if (rowId == nRowCount - 1) {
					rowRange.start = nRowCount - 1;
					blnBottomIsReached = false;
				} else {
					rowRange.start = rowId + 1;
				}
				
			} else {
				if (rowId == arrSelRows [i + 1] - 1) {
					//previous row was added
					blnPreviousWasAdded = true;
				} else {
					//previous row was not added
					rowRange.start = rowId + 1;
					blnPreviousWasAdded = false;					
				}
			}
			
			//Only move if not bottom row, unless bottom row reached, and previous row was added
			if ((!blnPreviousWasAdded && rowId != nRowCount - 1 ) || (blnPreviousWasAdded && blnBottomIsReached)){
				blnBottomIsReached = true;
				getModel().moveRow(rowId, rowId + 1);
				
			}

			//Set end row
			if (i == 0 || rowId - 1 != arrSelRows [i - 1]){
				//If bottom row is reached, and current row is not moved, end range here
				if ((blnPreviousWasAdded && blnBottomIsReached == false) || (!blnPreviousWasAdded && rowId == nRowCount - 1) ) {
					rowRange.end = rowId;
				} else {
					rowRange.end = rowId + 1;
				}
				
				if (i == 0) {
					vctRows.add(rowRange);
				}
			}
		}
		getModel().fireTableDataChanged();
		
		DefaultListSelectionModel selModel = (DefaultListSelectionModel) getTable().getSelectionModel();
		for (int i = 0; i < vctRows.size(); i++) {
			RowRange range = (RowRange) vctRows.get(i);
			selModel.addSelectionInterval(range.start, range.end);
		}
		
		// Scrolls to the row below the last original selection, where the bottom moved row now
		// sits, unless that selection already was the last row.
		if (arrSelRows.length > 0 && arrSelRows [arrSelRows.length - 1] + 1 < nRowCount) {
			Rectangle rcCellVisible = getTable().getCellRect(arrSelRows [arrSelRows.length - 1] + 1, 0, true);
			if (!getTable().getVisibleRect().contains(rcCellVisible)){
				getTable().scrollRectToVisible(rcCellVisible);
			}
		}
	}

	/**
	 * Moves the selected rows to the end, keeping their order, by working from the bottom: the
	 * k-th row from the end goes to rowCount - 1 - k. With rows 1 and 3 of six selected, row 3
	 * goes to 5, then row 1 goes to 4; moving a lower row never shifts the unmoved rows above it.
	 */
	private void moveSelectedToBottom() {
		int [] arrSelRows = getTable().getSelectedRows();
		for (int i = arrSelRows.length - 1; i >= 0 ; i--) {
			//Move to bottom
			int nOffset = arrSelRows.length - 1 - i;
			getModel().moveRow(arrSelRows [i], getTable().getRowCount() - 1 - nOffset);
		}
		getModel().fireTableDataChanged();
		DefaultListSelectionModel selModel = (DefaultListSelectionModel) getTable().getSelectionModel();
		// The moved rows now fill the last arrSelRows.length rows, and that block becomes the
		// selection.
		selModel.addSelectionInterval(getTable().getRowCount() - arrSelRows.length, getTable().getRowCount() - 1);
		Rectangle rcCellVisible = getTable().getCellRect(getTable().getRowCount() - 1, 0, true);
		if (!getTable().getVisibleRect().contains(rcCellVisible)){
			getTable().scrollRectToVisible(rcCellVisible);
		}
	}

	/**
	 * Moves the selected rows, in ascending order, to indexes 0, 1, 2 and so on, keeping their
	 * order: with rows 2 and 4 selected, row 2 goes to 0, shifting rows 0 and 1 down without
	 * touching row 4, which then goes to 1.
	 */
	private void moveSelectedToTop() {

		// Get the selected rows that should be moved
		int[] arrSelRows = getTable().getSelectedRows();

		for (int i = 0; i < arrSelRows.length; i++) {
			//Move to top
			getModel().moveRow(arrSelRows [i], 0 + i);
		}

		getModel().fireTableDataChanged();
		DefaultListSelectionModel selModel = (DefaultListSelectionModel) getTable().getSelectionModel();
		// The moved rows fill the first arrSelRows.length rows and become the selection.
		selModel.addSelectionInterval(0, arrSelRows.length - 1);
		Rectangle rcCellVisible = getTable().getCellRect(0, 0, true);
		if (!getTable().getVisibleRect().contains(rcCellVisible)){
			getTable().scrollRectToVisible(rcCellVisible);
		}
	}
	
	/**
	 * Built on the first call. The scroll pane also gets a drop target, so drops on the part of
	 * the viewport not covered by rows are handled as well as drops on the table.
	 */
	public JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel(new MigLayout("ins 0, fillx")); //$NON-NLS-1$
			panel.setBorder(BorderFactory
					.createTitledBorder(LabelBundle.lookup.getString("FileList"))); //$NON-NLS-1$
			
			JScrollPane spTable = new JScrollPane (getTable());
			spTable.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			
			@SuppressWarnings("unused")
			DropTarget dropTarget = new DropTarget(spTable, this);
			
			//The two add buttons share a MigLayout size group; the row buttons are aligned on the right.
			panel.add(spTable, "grow, pushy 100, spanx 3, wrap"); //$NON-NLS-1$
			panel.add(getDropLabel(), "span, wrap");  //$NON-NLS-1$
			panel.add(getAddFilesButton(), "sgx button, alignx left"); //$NON-NLS-1$
			panel.add(getAddFolderButton(), "sgx button, alignx left, pushx"); //$NON-NLS-1$
			// The exclude button spans the two remaining columns and splits that cell into six,
			// shared with the separator and the four move buttons.
			panel.add(getExcludeButton(), "spanx 2, split 6, alignx right"); //$NON-NLS-1$
			panel.add(new VerticalSeparator(VerticalSeparator.SMALL_SIZE), "alignx right"); //$NON-NLS-1$
			panel.add(getToTopButton(), "alignx right"); //$NON-NLS-1$
			panel.add(getMoveUpButton(), "alignx right"); //$NON-NLS-1$
			panel.add(getMoveDownButton(), "alignx right"); //$NON-NLS-1$
			panel.add(getToBottomButton(), "alignx right, wrap"); //$NON-NLS-1$
		}
		return panel;
	}

	public Vector<File> getFiles() {
		return getModel().getFiles();
	}

	/**
	 * The files of the list, in order.
	 */
	public Vector<File> getSelectedFiles() {
		return getFiles();
	}

	/**
	 * The panel with the list and its buttons.
	 */
	public JPanel getComponent() {
		return getPanel();
	}

	/**
	 * The folder the add dialogs start in.
	 */
	public void setStartFolder(String startFolder) {
		if (startFolder != null) {
			this.startFolder = startFolder;
		}
	}

	/**
	 * Created once. The header renderers read the sort column and direction from the model and
	 * expect at least four columns. The row height is scaled by the platform scale factor, and the
	 * table is also a drop target handled by this class.
	 */
	public JTable getTable() {
		if (table == null) {

			table = new JTable(getModel());

			// The context is null when the panel was built with the settings constructor.
			table.setTransferHandler(new FileTransferHandler(context));
			table.getColumnModel().getColumn(0).setHeaderRenderer(new SortableHeaderRenderer());
			table.getColumnModel().getColumn(1).setHeaderRenderer(new SortableHeaderRenderer());
			table.getColumnModel().getColumn(2).setHeaderRenderer(new SortableHeaderRenderer());
			table.getColumnModel().getColumn(3).setHeaderRenderer(new SortableHeaderRenderer());

			table.setRowHeight((int) (table.getRowHeight() * Platform.getScaleFactor()));

			@SuppressWarnings("unused")
			DropTarget dropTarget2 = new DropTarget(table, this);
		}
		return table;

	}

	public JLabel getDropLabel() {
		if (dropLabel == null) {
			dropLabel = new JLabel(LabelBundle.lookup.getString("DragDropFiles")); //$NON-NLS-1$
			dropLabel.setFont(dropLabel.getFont().deriveFont(Font.BOLD));
		}
		return dropLabel;
	}

	public JButton getAddFilesButton() {
		if (addFilesButton == null)
			addFilesButton = new JButton(LabelBundle.lookup.getString("AddFiles")); //$NON-NLS-1$
		return addFilesButton;
	}

	public JButton getAddFolderButton() {
		if (addFolderButton == null)
			addFolderButton = new JButton(LabelBundle.lookup.getString("AddFolder")); //$NON-NLS-1$
		return addFolderButton;
	}
	
	/**
	 * Created on first use with the same extensions; the constructors reach it through getTable,
	 * so it exists before any button is used.
	 */
	public FileTableModel getModel() {
		if (model == null) {
			model = new FileTableModel(extensions);
		}
		return model;
	}

	public ToolButton getExcludeButton() {
		if (excludeButton == null) {
			// Icon sizes pass through CursorIcons.scaleByDpi: 16 for this button, 24 for the move
			// buttons.
			excludeButton = new ToolButton(new TrashIcon(CursorIcons.scaleByDpi(16)));
			excludeButton.setToolTipText(Messages.getString("Exclude"));
		}
		return excludeButton;
	}
	
	public ToolButton getMoveUpButton() {
		if (moveUpButton == null) {
			moveUpButton = new ToolButton(new NavigationArrowIcon(CursorIcons.scaleByDpi(24), NavigationArrowIcon.UP));
			moveUpButton.setToolTipText(LabelBundle.lookup.getString("MoveUp")); //$NON-NLS-1$	
		}
		return moveUpButton;
	}
	
	public ToolButton getToTopButton() {
		if (toTopButton == null) {
			toTopButton = new ToolButton(new FirstLastIcon(CursorIcons.scaleByDpi(24), FirstLastIcon.TOP));
			toTopButton.setToolTipText(LabelBundle.lookup.getString("MoveToTop")); //$NON-NLS-1$			
		}
		return toTopButton;
	}

	public ToolButton getToBottomButton() {
		if (toBottomButton == null) {
			toBottomButton = new ToolButton(new FirstLastIcon(CursorIcons.scaleByDpi(24), FirstLastIcon.BOTTOM));
			toBottomButton.setToolTipText(LabelBundle.lookup.getString("MoveToBottom")); //$NON-NLS-1$			
		}
		return toBottomButton;
	}
	
	public ToolButton getMoveDownButton() {
		if (moveDownButton == null) {
			moveDownButton = new ToolButton (new NavigationArrowIcon(CursorIcons.scaleByDpi(24), NavigationArrowIcon.DOWN));
			moveDownButton.setToolTipText(LabelBundle.lookup.getString("MoveDown")); //$NON-NLS-1$	
		}
		return moveDownButton;
	}
	
	/**
	 * Start and end of one run's selection after a move; -1 means unset, and an end other than -1
	 * marks the range as complete.
	 */
	private class RowRange {
		int start = -1;
		int end = -1;
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	public void focusGained(FocusEvent e) {
	}

	/**
	 * Truncates to whole kilobytes, so files of 1000 and 1023 bytes both give 0 and sort as equal.
	 */
	private int getFileSizeKb(File file){
		return (int) ((double)file.length() / 1024);
	}
	
	/**
	 * Orders files by model column: 0 by name and 1 by path, both case-insensitive, 2 by size in
	 * whole kilobytes, 3 by last-modified time; any other column compares equal. When ascending is
	 * true the result is negated.
	 */
	private class FileComparator implements Comparator<File> {
		
		int column;
		boolean ascending;
		
		FileComparator(int col, boolean asc){
			column = col;
			ascending = asc; 
		}
		
		@Override
		public int compare(File f1, File f2) {
			int result = 0;
			// instanceof is false for null, so a null file leaves the result at 0.
			if(f1 instanceof File && f2 instanceof File){
				File file1 = (File) f1;
				File file2 = (File) f2;
				if (column == 0) {
					result = file1.getName().compareToIgnoreCase(file2.getName());	
				} else if (column == 1) {
					result = file1.getPath().compareToIgnoreCase(file2.getPath());	
				} else if (column == 2) {
					if (getFileSizeKb(file1) < getFileSizeKb(file2)){
						result = -1;
					} else if (getFileSizeKb(file1) == getFileSizeKb(file2)){
						result = 0;
					} else {
						result = 1;
					}
				} else if (column == 3) {
					if (file1.lastModified() < file2.lastModified()) {
						result = -1;
					} else if (file1.lastModified() == file2.lastModified()){
						result = 0;
					} else {
						result = 1;
					}
				}
			}
			
			if (ascending) {
				result *= -1;
			}
			return result;		
		}
		
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		// The drag's context is wrapped in a drop event only to read the dragged Transferable;
		// drags offering the Java file-list flavor are accepted with the user's current action,
		// and all others are rejected.
		Transferable tr = new DropTargetDropEvent(dtde.getDropTargetContext(), dtde.getLocation(), DnDConstants.ACTION_NONE, 0).getTransferable();
	    // If the drop is an array of files, accept it
	    if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
	    	dtde.acceptDrag(dtde.getDropAction());
	    } else {
	    	dtde.rejectDrag();
	    }
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		try {
			// Accept the drop and get the transfer data
			Transferable tr = dtde.getTransferable();
			// The drop has to be accepted before getTransferData may be called; it is accepted as
			// a copy.
			dtde.acceptDrop(DnDConstants.ACTION_COPY);
			List<File> files = (List<File>) tr.getTransferData(DataFlavor.javaFileListFlavor);

			// extract the files into a vector of files (extract specific ones for folders)
			Vector<File> vctFiles = filesFromDrop(files);

			// convert from vector to array
			File arrFiles[] = new File[vctFiles.size()];
			for (int i = 0; i < vctFiles.size(); i++) {
				arrFiles[i] = vctFiles.get(i);
			}
			Cursor crsr = parent.getCursor();
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			boolean bFilesFound;
			// The finally restores the cursor even when the model throws; the exception then
			// reaches the outer catch.
			try {
				bFilesFound = getModel().addFiles(arrFiles, parent);
			} finally {
				parent.setCursor(crsr);
			}
			
			if (!bFilesFound) {
				showNoFilesFound(); 
			}
			
			dtde.dropComplete(true);

		} catch (Exception eee) {
			// Any failure, including data that is not a file list, ends the drop as failed and
			// shows the error with its message.
			dtde.dropComplete(false);
			MessageDialog.showErrorWithException(getPanel(), LabelBundle.lookup.getString("DropObjectGeneral"), eee.getMessage(), eee); //$NON-NLS-1$	
		}
	}
	
	/**
	 * A dropped folder contributes only its direct files, not what its subfolders hold; other
	 * dropped items pass through isAcceptedFile. The order follows the drop list and then each
	 * folder's listing.
	 */
	private Vector<File> filesFromDrop(List<File> dndFiles){
		Vector<File> vctFiles = new Vector<File>();
		for (int i = 0; i < dndFiles.size(); i++) {
			File sourceDir = dndFiles.get(i);
			if (sourceDir.isDirectory()) {
				// listFiles is null for an unreadable folder, which then adds nothing.
				if (sourceDir.listFiles() != null && sourceDir.listFiles().length > 0){
					for (int j = 0; j < sourceDir.listFiles().length; j++){
						File file = sourceDir.listFiles()[j]; 
						if (file.isDirectory() == false) {
							if (isAcceptedFile(file)) {			
								vctFiles.add(file);
							}
						}
					}
				}
			} else {
				if (isAcceptedFile(sourceDir)){
					vctFiles.add(sourceDir);
				}
			}
		}
		return vctFiles;
	}


	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

}
