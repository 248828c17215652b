/*
 * Swing panel that lists one storage provider's folder in a sortable table and lets the user move
 * through folders, open files, or, in save mode, name and upload the current document. After
 * setProvider, openFolder asks the provider for the entries, filters them through the type combo,
 * fills the table model and, for providers other than XodoDriveProvider, pushes the folder onto
 * pathStack. pathStack's last entry is the current folder, and it drives the breadcrumb bar,
 * getCurrentPath and the parent-folder command. Toolbar, popup-menu and filter events all come
 * back through actionPerformed as command strings. Downloads, uploads and exports run on worker
 * threads that start once their progress dialog opens, and hand UI work back through
 * SwingUtilities.invokeLater.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.RegistrationResult;
import com.solvalio.icons.UndoRedoIcon;
import com.solvalio.notes.resources.Messages;
import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.NavigationArrowIcon;
import com.solvalio.mb.icons.StampIcon;
import com.solvalio.mb.icons.ToolIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.NotesDocumentListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.dialogs.FileStreams;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.dialogs.ViewerProperties;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.content.text.HtmlEscaper;
import com.solvalio.pdfStudio.cloud.DropboxEntry;
import com.solvalio.pdfStudio.cloud.DropboxProvider;
import com.solvalio.pdfStudio.cloud.LocalEntry;
import com.solvalio.pdfStudio.cloud.LocalStorageProvider;
import com.solvalio.pdfStudio.cloud.OneDriveEntry;
import com.solvalio.pdfStudio.cloud.OneDriveProvider;
import com.solvalio.pdfStudio.cloud.StorageProvider;
import com.solvalio.pdfStudio.cloud.XodoDriveEntry;
import com.solvalio.pdfStudio.cloud.XodoDriveProvider;
import com.solvalio.pdfStudio.cloud.XodoFile;
import com.solvalio.pdfStudio.cloud.XodoFileImpl;
import com.solvalio.pdfStudio.cloud.XodoFileProvider;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.gui.ViewerHost;
import com.solvalio.pdfStudio.icons.RefreshIcon2;
import com.solvalio.pdfStudio.util.DocumentImporter;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.logging.Logger;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

/**
 * Acts as the provider file browser, a listener for document open and close, the action target for
 * its own toolbar labels and menu items, and a Scrollable so it can sit in a viewport.
 */
public class RemoteFileBrowser extends JPanel implements NotesDocumentListener, ActionListener, Scrollable {
	private ViewerHost host;
	/**
	 * Set once in the constructor; getBottomBar reads it the first time it is built to choose
	 * between the file-name and Save controls and the type label and filter combo.
	 */
	private boolean saveMode;
	/**
	 * Holds the folders from the provider root to the current folder in order; an empty list means
	 * no folder has been opened yet.
	 */
	private List<XodoFile> pathStack = new LinkedList<XodoFile>();
	private JPanel breadcrumbPanel;
	private JTable fileTable;
	private JPanel bottomBar;
	private JLabel typeLabel;
	private JButton saveButton;
	private JTextField fileNameField;
	private JComboBox<FileFilter> filterCombo;
	private JPopupMenu overflowMenu;
	private JLabel overflowLabel;
	private JLabel fileNameLabel;
	private JPanel cardPanel;
	private JLabel parentDirLabel;
	private JLabel refreshLabel;
	private JLabel addFolderLabel;
	private JPanel toolbar;
	private JPopupMenu linkMenu;
	/**
	 * With more than this many folders on the path, the middle folders collapse into the "..."
	 * overflow menu.
	 */
	private static final int BREADCRUMB_LIMIT = 4;
	/**
	 * Command strings reach actionPerformed through the TaskButton action events and the menu
	 * items' action commands.
	 */
	private static final String FILTER_FILES_CMD = "FilterFiles"; //$NON-NLS-1$
	private static final String GO_TO_PARENT_CMD = "GoToParentDir"; //$NON-NLS-1$
	private static final String REFRESH_CMD = "Refresh"; //$NON-NLS-1$
	private static final String ADD_FOLDER_CMD = "AddFolder"; //$NON-NLS-1$
	private static final String SHOW_FILE_LIST_CARD = "ShowFileList"; //$NON-NLS-1$
	private static final String SHOW_EMPTY_CARD = "ShowEmptyMessage"; //$NON-NLS-1$
	/**
	 * Stays null until setProvider is called, and openFolder does nothing while it is null.
	 */
	private StorageProvider provider;
	private JMenuItem copyLinkItem;
	private JMenuItem viewOnlineItem;
	/**
	 * Shared by every ModifiedDateValue for the "Last modified" column: abbreviated month,
	 * two-digit day, four-digit year.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy");
	private static final String SHARE_CMD = "Share";
	private static final String COPY_LINK_CMD = "CopyLink";
	private static final String VIEW_ONLINE_CMD = "ViewOnline";
	/**
	 * Recorded each time the row popup opens, so the copy-link and view-online commands act on the
	 * row under the pointer rather than on the table selection.
	 */
	private Point lastClickPoint = null;

	/**
	 * Accepts every file; toString returns the description so the combo box shows the localized
	 * label instead of an object name.
	 */
	private static final FileFilter ALL_FILES_FILTER = new FileFilter() {
		@Override
		public String getDescription() {
			return LabelBundle.PropertyStrings.getString("AllFiles");
		}

		@Override
		public boolean accept(File pathname) {
			return true;
		}

		@Override
		public String toString() {
			return getDescription();
		}
	};

	/**
	 * Parts are added top to bottom under the flowy MigLayout: toolbar, card area, bottom bar;
	 * hidemode 3 gives hidden parts no space.
	 */
	public RemoteFileBrowser(ViewerHost host, boolean saveMode) {
		super(new MigLayout("flowy, fill, gap 0, insets 0, hidemode 3")); //$NON-NLS-1$
		this.host = host;
		this.saveMode = saveMode;
		setBackground(StartPanel.panelColor);

		add(getToolbar(), "growx"); //$NON-NLS-1$
		add(getCardPanel(), "grow"); //$NON-NLS-1$
		// Selects the table card first, so the empty-folder message only appears after openFolder
		// finds no rows.
		showFileList();
		add(getBottomBar(), "growx"); //$NON-NLS-1$
		// The combo is filled before this class is added as its listener, so the setSelectedIndex
		// inside populateFilterCombo fires no FILTER_FILES_CMD reload.
		populateFilterCombo();

		getFilterCombo().addActionListener(this);
		getFilterCombo().setActionCommand(FILTER_FILES_CMD);

		// Toolbar and table start hidden and appear only after showPanels; the bottom bar stays
		// visible until reset hides it.
		getToolbar().setVisible(false);
		getCardPanel().setVisible(false);
	}

	/**
	 * Built lazily; the breadcrumb panel takes the spare width and the add-folder and refresh
	 * buttons sit at the right end.
	 */
	private JPanel getToolbar() {
		if (toolbar == null) {
			toolbar = new JPanel(new MigLayout("fill, gap 0, insets 2")); //$NON-NLS-1$
			toolbar.setBackground(StartPanel.panelColor);
			
			toolbar.add(getBreadcrumbPanel(), "grow x"); //$NON-NLS-1$
			toolbar.add(getAddFolderLabel(), "grow y"); //$NON-NLS-1$
			toolbar.add(getRefreshLabel(), "gap left 2, grow y"); //$NON-NLS-1$
		}
		
		return toolbar;
	}

	/**
	 * Index 0 is always ALL_FILES_FILTER and index 1 is selected, so the first specific filter is
	 * the default. That is the first PDF filter when the settings store is not a StudioApp, and
	 * otherwise the first importer filter.
	 */
	private void populateFilterCombo() {
		if (!(host.getSettingsStore() instanceof StudioApp)) {
			getFilterCombo().setModel(new DefaultComboBoxModel<FileFilter>(new FileFilter[] { ALL_FILES_FILTER, FileNameUtils.getPdfFilters()[0] }));
			getFilterCombo().setSelectedIndex(1);
		} else {
			FileFilter[] fileFilters = DocumentImporter.getAllFilters();
			FileFilter[] filters = new FileFilter[fileFilters.length + 1];
			filters[0] = ALL_FILES_FILTER;
			// Moves the importer filters one slot to the right to leave slot 0 for the all-files
			// entry; for example, three importer filters give a four-entry array.
			System.arraycopy(fileFilters, 0, filters, 1, fileFilters.length);
			
			getFilterCombo().setModel(new DefaultComboBoxModel<FileFilter>(filters));
			getFilterCombo().setSelectedIndex(1);
		}
	}

	public void setProvider(StorageProvider provider) {
		this.provider = provider;
	}

	/**
	 * CardLayout holds two cards, the scrolling file table and an "Empty folder." message, and
	 * swaps between them by name.
	 */
	private JPanel getCardPanel() {
		if (cardPanel == null) {
			cardPanel = new JPanel(new CardLayout());
			JScrollPane panel = new JScrollPane();
			// Only a bottom rule, one scaled pixel thick, in the ribbon band border color,
			// separates the list from the bottom bar.
			panel.setBorder(BorderFactory.createMatteBorder(0, 0, ThemeSettings.scale(1), 0, UIManager.getColor("RibbonBand.borderColor"))); //$NON-NLS-1$
			panel.setViewportView(getFileTable());
			cardPanel.add(panel, "grow"); //$NON-NLS-1$
			
			JPanel emptyMsgPanel = new JPanel(new MigLayout());
			emptyMsgPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			emptyMsgPanel.setBackground(StartPanel.panelColor);
			emptyMsgPanel.add(new JLabel(LabelBundle.PropertyStrings.getString("EmptyFolder") + "."));
			cardPanel.add(emptyMsgPanel, "grow"); //$NON-NLS-1$
			
			// showFileList and showEmptyMessage switch by these card names.
			cardPanel.add(panel, SHOW_FILE_LIST_CARD);
			cardPanel.add(emptyMsgPanel, SHOW_EMPTY_CARD);
		}
		return cardPanel;
	}

	/**
	 * Built once; later changes to saveMode would have no effect because the cached panel is
	 * returned.
	 */
	public JPanel getBottomBar() {
		if (bottomBar == null) {
			bottomBar = new JPanel();
			bottomBar.setBackground(StartPanel.panelColor);
			if (saveMode) {
				bottomBar.setLayout(new MigLayout("fillx")); //$NON-NLS-1$
				bottomBar.add(getFileNameLabel());
				// With a scale factor of 1.5 the constraint reads "w 300:n", a 300-pixel minimum
				// that can still grow to fill the row.
				bottomBar.add(getFileNameField(), "w " + (int) (200 * Platform.getScaleFactor()) + ":n, growx"); //$NON-NLS-1$ //$NON-NLS-2$
				bottomBar.add(getSaveButton(), "wmin button"); //$NON-NLS-1$
			} else {
				bottomBar.setLayout(new MigLayout("align right")); //$NON-NLS-1$
				bottomBar.add(getTypeLabel());
				// The trailing "!" fixes the combo at the scaled width, 200 pixels at scale 1.
				bottomBar.add(getFilterCombo(), "w " + (int) (200 * Platform.getScaleFactor()) + "!"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return bottomBar;
	}

	public JLabel getTypeLabel() {
		if (typeLabel == null) {
			typeLabel = new JLabel(Localizer.AnnotationStrings.getString("Type") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return typeLabel;
	}
	
	public JLabel getFileNameLabel() {
		if (fileNameLabel == null) {
			fileNameLabel = new JLabel(Localizer.AnnotationStrings.getString("FileName") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return fileNameLabel;
	}

	public JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton(Localizer.AnnotationStrings.getString("Save")); //$NON-NLS-1$
		}
		return saveButton;
	}

	public JTextField getFileNameField() {
		if (fileNameField == null) {
			fileNameField = new JTextField();
		}
		return fileNameField;
	}

	private JPanel getBreadcrumbPanel() {
		if (breadcrumbPanel == null) {
			breadcrumbPanel = new JPanel(new MigLayout("insets 0, gap 0")); //$NON-NLS-1$
			breadcrumbPanel.setBackground(StartPanel.panelColor);
			breadcrumbPanel.setVisible(false);
		}
		return breadcrumbPanel;
	}

	/**
	 * Each row holds the XodoFile, a ModifiedDateValue and a FileSizeValue. The last two report
	 * String as their column class, so the default renderer shows their toString text while the
	 * sorter still compares the objects themselves.
	 */
	private JTable getFileTable() {
		if (fileTable == null) {
			fileTable = new JTable();
			final DefaultTableModel tblModel = new DefaultTableModel(new String[] { Localizer.AnnotationStrings.getString("Name"), LabelBundle.PropertyStrings.getString("LastModified"), LabelBundle.PropertyStrings.getString("FileSize") }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					0) {

				@Override
				public Class<?> getColumnClass(int columnIndex) {
					switch (columnIndex) {
					case 0:
						// Declaring column 0 as XodoFile makes the table pick the FileIconRenderer
						// registered below for that column.
						return XodoFile.class;
					case 1:
						return String.class;
					default:
						return String.class;
					}
				}

				@Override
				public boolean isCellEditable(int row, int column) {
					// No cell can be edited, so a double-click is free to open the entry instead
					// of starting an editor.
					return false;
				}
			};

			fileTable.setModel(tblModel);
			fileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			fileTable.setFillsViewportHeight(true);
			fileTable.setFocusable(true);
			fileTable.setSelectionBackground(StartPanel.hoverColor);
			fileTable.setSelectionForeground(null);
			fileTable.addFocusListener(new FocusListener() {
				@Override
				public void focusLost(FocusEvent e) {
					// Leaving the table drops the highlight, so no stale row stays selected when
					// focus moves elsewhere.
					fileTable.clearSelection();
				}

				@Override
				public void focusGained(FocusEvent e) {
				}
			});
			
			fileTable.setRowSelectionAllowed(true);
			fileTable.setColumnSelectionAllowed(false);
			fileTable.setShowVerticalLines(false);
			// Rows are 30 pixels at scale 1, leaving room for the 24-pixel scaled file icons.
			fileTable.setRowHeight((int) (30 * Platform.getScaleFactor()));

			// Enlarges the font by 20 percent, for example from 12 to 14.4 points, for both the
			// cells and the header.
			Font cellFont = fileTable.getFont().deriveFont((float) (fileTable.getFont().getSize() * 1.2));
			fileTable.setFont(cellFont);
			fileTable.getTableHeader().setFont(cellFont);
			HeaderRenderer headerRenderer = new HeaderRenderer(fileTable.getTableHeader().getDefaultRenderer());
			for (int i = 0; i < tblModel.getColumnCount(); i++) {
				fileTable.getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
			}

			fileTable.setDefaultRenderer(XodoFile.class, new FileIconRenderer());

			fileTable.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseReleased(MouseEvent e) {
					// A double-click is handled on release; a popup-trigger release is excluded so
					// a right double-click does not open the entry.
					if (e.getClickCount() == 2 && !e.isPopupTrigger()) {
						openSelected();
					} else if (e.isPopupTrigger()) {
						int row = fileTable.rowAtPoint(e.getPoint());
						if (row != -1) {
							fileTable.setRowSelectionInterval(row, row);
							showRowMenu(e);
						}
					}
				}

				@Override
				public void mousePressed(MouseEvent e) {
					if (e.isPopupTrigger()) {
						int row = fileTable.rowAtPoint(e.getPoint());
						if (row != -1) {
							fileTable.setRowSelectionInterval(row, row);
							showRowMenu(e);
						}
					}
				}
			});
			
			// Every comparator calls the cell object's compareTo, so XodoFile decides the name
			// order, while ModifiedDateValue and FileSizeValue place folders before files.
			final TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<DefaultTableModel>(tblModel);
			sorter.setComparator(0, new Comparator<XodoFile>() {
				@Override
				public int compare(XodoFile o1, XodoFile o2) {
					return o1.compareTo(o2);
				}
			});
			
			sorter.setComparator(1, new Comparator<ModifiedDateValue>() {
				@Override
				public int compare(ModifiedDateValue o1, ModifiedDateValue o2) {
					return o1.compareTo(o2);
				}
			});

			sorter.setComparator(2, new Comparator<FileSizeValue>() {
				@Override
				public int compare(FileSizeValue o1, FileSizeValue o2) {
					return o1.compareTo(o2);
				}
			});
			fileTable.setRowSorter(sorter);
			
			fileTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Ignores events while the selection is still changing and returns on an empty
					// selection, which happens when focus loss clears it.
					if (!e.getValueIsAdjusting()) {
						if (getFileNameField().isVisible()) {
							if (fileTable.getSelectedRow() == -1) {
								return;
							}

							// If in save mode and a file is selected then set the file name field with the
							// name of the selected file
							Object selectedFile = fileTable.getValueAt(fileTable.getSelectedRow(), 0);
							if (selectedFile instanceof XodoFile) {
								// Folder selections leave the typed name alone; only files
								// overwrite the field.
								if (!((XodoFile) selectedFile).isFolder()) {
									getFileNameField().setText(((XodoFile) selectedFile).getName());
								}
							}
						}
					}
				}
			});
		}

		return fileTable;
	}

	/**
	 * Brings the browser back to its start state: no rows, no breadcrumbs, empty path and all
	 * three areas hidden; showPanels makes the areas visible again.
	 */
	public void reset() {
		getFileTable().clearSelection();
		((DefaultTableModel) getFileTable().getModel()).setRowCount(0);
		getBreadcrumbPanel().removeAll();
		getToolbar().setVisible(false);
		getCardPanel().setVisible(false);
		getBottomBar().setVisible(false);
		pathStack.clear();
	}

	public void showPanels() {
		getToolbar().setVisible(true);
		getCardPanel().setVisible(true);
		getBottomBar().setVisible(true);
	}

	/**
	 * Rebuilds the breadcrumb bar from pathStack. For XodoDriveProvider it shows one fixed title
	 * with a no-op action and ignores the path. Otherwise it shows the parent button once the path
	 * has two or more folders, then the folder labels separated by arrows.
	 */
	public void updateBreadcrumbs() {
		getBreadcrumbPanel().removeAll();
		
		if (provider instanceof XodoDriveProvider) {
			JLabel title = new StartPanel.TaskButton(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
				}
			});
			
			title.setText("XodoDrive");
			title.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			getBreadcrumbPanel().add(title, "align left"); //$NON-NLS-1$
			getBreadcrumbPanel().setVisible(true);
			return;
		}
		
		// The bar stays hidden until at least one folder is on the path.
		getBreadcrumbPanel().setVisible(pathStack.size() > 0);
		List<JComponent> parts = new Vector<JComponent>();

		int i = 0;
		// With six folders, index 0 is shown, indexes 1 to 3 go into the overflow menu (limit is
		// 4) and indexes 4 and 5 follow the "..." label. With five folders, indexes 1 and 2
		// overflow.
		if (pathStack.size() > BREADCRUMB_LIMIT) {
			parts.add(createBreadcrumbLabel(pathStack.get(0)));

			JPanel panel = new JPanel(new MigLayout("fill, ins 0, gap 0")); //$NON-NLS-1$
			// The overflow menu is emptied and refilled on every rebuild, so it only ever lists
			// the folders of the current path.
			getOverflowMenu().removeAll();

			int limit = pathStack.size() - 2;
			for (int k = 1; k < limit; k++) {
				JLabel label = createBreadcrumbLabel(pathStack.get(k));
				label.setIcon(new ToolIcon(CursorIcons.scaleByDpi(16)));
				panel.add(label, "growx, wrap"); //$NON-NLS-1$
			}

			// The whole column of hidden folders goes into the popup as a single panel.
			getOverflowMenu().add(panel);
			parts.add(getOverflowLabel());
			i = pathStack.size() - 2;
		}

		// Starts at 0 when nothing overflowed, so every folder is shown.
		for (int k = i; k < pathStack.size(); k++) {
			parts.add(createBreadcrumbLabel(pathStack.get(k)));
		}

		if (pathStack.size() > 1) {
			getBreadcrumbPanel().add(getParentDirLabel());
		}

		for (i = 0; i < parts.size(); i++) {
			getBreadcrumbPanel().add(parts.get(i), "align left"); //$NON-NLS-1$
			// An arrow goes between neighbouring parts only, with none after the last folder.
			if (i < parts.size() - 1) {
				getBreadcrumbPanel().add(createSeparator(), "align left"); //$NON-NLS-1$
			}
		}

		// Components were removed and added outside a layout pass, so the panel must be laid out
		// and painted again.
		getBreadcrumbPanel().revalidate();
		getBreadcrumbPanel().repaint();
	}

	/**
	 * The TaskButton carries a preset ActionEvent, so a click reaches this class's actionPerformed
	 * with REFRESH_CMD; the add-folder and parent buttons below use the same pattern.
	 */
	private JLabel getRefreshLabel() {
		if (refreshLabel == null) {
			refreshLabel = new StartPanel.TaskButton(this);
			((StartPanel.TaskButton)refreshLabel).setActionEvent(new ActionEvent(refreshLabel, 0, REFRESH_CMD));
			refreshLabel.setIcon(new RefreshIcon2(CursorIcons.scaleByDpi(24), true));
			refreshLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			refreshLabel.setToolTipText(LabelBundle.PropertyStrings.getString("Refresh"));
		}
		return refreshLabel;
	}

	private JLabel getAddFolderLabel() {
		if (addFolderLabel == null) {
			addFolderLabel = new StartPanel.TaskButton(this);
			((StartPanel.TaskButton)addFolderLabel).setActionEvent(new ActionEvent(addFolderLabel, 0, ADD_FOLDER_CMD));
			addFolderLabel.setIcon(new ToolIcon(CursorIcons.scaleByDpi(24), ToolIcon.ADD));
			addFolderLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			addFolderLabel.setToolTipText(LabelBundle.PropertyStrings.getString("AddFolder"));
		}
		return addFolderLabel;
	}

	private JLabel getParentDirLabel() {
		if (parentDirLabel == null) {
			parentDirLabel = new StartPanel.TaskButton(this);
			((StartPanel.TaskButton)parentDirLabel).setActionEvent(new ActionEvent(parentDirLabel, 0, GO_TO_PARENT_CMD));
			parentDirLabel.setIcon(new UndoRedoIcon(CursorIcons.scaleByDpi(16), false));
			parentDirLabel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
		}
		return parentDirLabel;
	}

	public JComboBox<FileFilter> getFilterCombo() {
		if (filterCombo == null) {
			filterCombo = new JComboBox<FileFilter>();
		}

		return filterCombo;
	}

	/**
	 * Created with no action listener; its own mouse listener opens the overflow menu where the
	 * user clicked.
	 */
	private JLabel getOverflowLabel() {
		if (overflowLabel == null) {
			overflowLabel = new StartPanel.TaskButton(null);
			overflowLabel.setFont(getFont().deriveFont(Platform.scaleFontSize(getFont().getSize(), 14)));
			overflowLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			overflowLabel.setText("..."); //$NON-NLS-1$
			overflowLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					getOverflowMenu().show(overflowLabel, e.getX(), e.getY());
				}
			});
		}
		return overflowLabel;
	}

	private JPopupMenu getOverflowMenu() {
		if (overflowMenu == null) {
			// Paints a flat background in the panel color instead of the look-and-feel popup
			// background.
			overflowMenu = new JPopupMenu() {

				@Override
				public void paintComponent(Graphics g) {
					g.setColor(StartPanel.panelColor);
					g.fillRect(0, 0, getWidth(), getHeight());
				}
			};
		}

		return overflowMenu;
	}

	private JLabel createSeparator() {
		return new JLabel(new NavigationArrowIcon(CursorIcons.scaleByDpi(16), NavigationArrowIcon.NEXT, Color.gray));
	}

	/**
	 * Clicking a breadcrumb opens that folder. For providers other than XodoDriveProvider,
	 * openFolder has already truncated the path to it, so the later pushPath finds it current and
	 * returns. Failures are only logged.
	 */
	private JLabel createBreadcrumbLabel(final XodoFile file) {
		JLabel label = new StartPanel.TaskButton(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					openFolder(file);
					pushPath(file);
					// Closes the overflow menu in case the click came from one of its entries.
					getOverflowMenu().setVisible(false);
				} catch (Throwable t) {
					Logger.logError(t);
				}
			}
		});

		label.setText(file.getName());
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		return label;
	}

	/**
	 * Empties the path and hides the breadcrumb bar, since updateBreadcrumbs shows it only for a
	 * non-empty path.
	 */
	public void resetPath() {
		pathStack.clear();
		updateBreadcrumbs();
	}

	/**
	 * With path [A, B, C], pushing C changes nothing, pushing B cuts the path back to [A, B], and
	 * pushing D gives [A, B, C, D]. Every change rebuilds the breadcrumbs.
	 */
	public void pushPath(XodoFile entry) {
		if (entry.isSameAs(getCurrentFolder())) {
			return;
		}
		
		for (int i = 0; i < pathStack.size(); i++) {
			XodoFile path = pathStack.get(i);

			if (entry.isSameAs(path)) {
				pathStack = pathStack.subList(0, i + 1);
				updateBreadcrumbs();
				return;
			}
		}

		pathStack.add(entry);
		updateBreadcrumbs();
	}

	/**
	 * Lists the current folder again, which is the last path entry, or null when the path is
	 * empty.
	 */
	public void reload() throws PDFException {
		openFolder(getCurrentFolder());
	}

	/**
	 * Runs on the calling thread. The indeterminate progress dialog is handed to listEntries and
	 * disposed in the finally block whether listing succeeds or throws, and the table is cleared
	 * only after listing succeeds.
	 */
	public void openFolder(final XodoFile entry) throws PDFException {
		if (provider == null) {
			return;
		}

		final ProgressDialog progress = ProgressDialog.create(host.getAppSettings(), LabelBundle.PropertyStrings.getString("AccessingFiles"));
		progress.setIndeterminate(true);
		progress.setModal(true);

		try {
			List<? extends XodoFile> files = provider.listEntries(entry, progress);

			getFileTable().clearSelection();
			((DefaultTableModel) getFileTable().getModel()).setRowCount(0);

			// Sorts in place in the natural XodoFile order, so listEntries must return a
			// modifiable list.
			Collections.sort(files);
			FileFilter filter = (FileFilter) filterCombo.getSelectedItem();
			
			if (provider instanceof XodoDriveProvider) {
				getAddFolderLabel().setVisible(false);
				getBreadcrumbPanel().setVisible(true);	
			} else {
				getAddFolderLabel().setVisible(true);
				getBreadcrumbPanel().setVisible(true);
				pushPath(entry);
			}
			
			// Folders can be created only where the provider reports the entry as local; the icon
			// highlight follows the same test.
			getAddFolderLabel().setEnabled(provider.isLocal(entry));
			ToolIcon icon = new ToolIcon(CursorIcons.scaleByDpi(24), ToolIcon.ADD);
			icon.setHighlighted(provider.isLocal(entry));
			getAddFolderLabel().setIcon(icon);
			
			for (XodoFile file : files) {
				if (file == null) {
					continue;
				}
				
				// Called after pushPath, so the path already includes the opened folder. With path
				// [Docs, Work], the entry "a.pdf" gets the id "/Docs/Work/a.pdf".
				file.setParentId(getCurrentPath() + file.getName());
				
				// The filter is tested against a File built from the name with removeExtension
				// applied and the provider's reported extension appended, so matching follows that
				// extension rather than the name as displayed.
				File fakeFed = null;
				if (file.getExtension() != null) {
					fakeFed = new File(ColorUtil.removeExtension(file.getName())  + '.' + file.getExtension());
				} else {
					fakeFed = new File(file.getName());
				}

				// Folders always pass, and a null filter passes everything, so the user can still
				// move into folders that hold no matching files.
				if (file.isFolder() || filter == null || filter.accept(fakeFed)) {
					FileSizeValue fileSizeValue = new FileSizeValue(file, file.getSizeInBytes());
					ModifiedDateValue modifiedDate = new ModifiedDateValue(file, file.getModifiedAt());
					((DefaultTableModel) getFileTable().getModel()).addRow(new Object[] { file, modifiedDate, fileSizeValue });
				}
			}

			// The count is taken after filtering, so a folder whose files are all filtered out
			// also shows the empty message.
			if (((DefaultTableModel) getFileTable().getModel()).getRowCount() == 0) {
				showEmptyMessage();
			} else {
				showFileList();
			}						
		} finally {
			progress.dispose();
		}
	}

	/**
	 * Returns null when no folder has been opened.
	 */
	public XodoFile getCurrentFolder() {
		if (pathStack.size() > 0) {
			return pathStack.get(pathStack.size() - 1);
		}

		return null;
	}

	private void openSelected() {
		if (getFileTable().getSelectedRow() == -1) {
			return;
		}
		// Reads the entry before clearing the selection, since clearSelection would leave no
		// selected row to read.
		XodoFile file = (XodoFile) getFileTable().getValueAt(getFileTable().getSelectedRow(), 0);
		getFileTable().clearSelection();
		if (file != null) {
			if (file.isFolder()) {
				try {
					openFolder(file);
				} catch (Throwable t) {
					Logger.logError(t);
					// Folder errors are logged and also shown to the user through the host.
					host.reportError(t.getMessage(), t);
				}

			} else if (!getSaveButton().isVisible()) {
				downloadFile(file);
			}
		}
	}

	/**
	 * Builds the two-item menu once and reuses it, with both items routed to actionPerformed. Copy
	 * link is hidden for DropboxProvider. The menu is shown for every provider except
	 * LocalStorageProvider and XodoDriveProvider, including when provider is null.
	 */
	private void showRowMenu(MouseEvent e) {
		if (linkMenu == null) {
			linkMenu = new JPopupMenu();			

			copyLinkItem = new JMenuItem(LabelBundle.PropertyStrings.getString("CopyLink"));
			copyLinkItem.addActionListener(this);
			copyLinkItem.setActionCommand(COPY_LINK_CMD);
			linkMenu.add(copyLinkItem);
			
			viewOnlineItem = new JMenuItem(LabelBundle.PropertyStrings.getString("ViewOnline"));
			viewOnlineItem.addActionListener(this);
			viewOnlineItem.setActionCommand(VIEW_ONLINE_CMD);
			linkMenu.add(viewOnlineItem);
		}

		lastClickPoint = e.getPoint();
		
		try {
			copyLinkItem.setVisible(!(provider instanceof DropboxProvider));
		} catch (Exception err) {
			copyLinkItem.setVisible(true);
		}
		
		if (!(provider instanceof LocalStorageProvider) && !(provider instanceof XodoDriveProvider)) {
			linkMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * rowAtPoint works in view coordinates, matching getValueAt.
	 */
	private XodoFile getFileAt(Point p) {
		int row = fileTable.rowAtPoint(p);
		return (XodoFile) getFileTable().getValueAt(row, 0);
	}

	public void downloadFile(final XodoFile entry) {
		if (entry != null) {
			// Rejects an entry whose extension is missing or not enabled as an action in the
			// settings store, unless the entry is already cached.
			if ((entry.getExtension() == null || !host.getSettingsStore().isActionEnabled(entry.getExtension())) &&
					!entry.isCached()) {
				MessageDialog.showMessage(host.getAppSettings(), LabelBundle.PropertyStrings.getString("UnsupportedFileType"));
				return;
			}

			final ProgressDialog progress = ProgressDialog.create(host.getAppSettings(), LabelBundle.PropertyStrings.getString("DownloadingFiles"));
			// Everything on this thread runs off the event thread; only opening the panel or
			// swapping the document goes back through invokeLater.
			final Thread worker = new Thread(new Runnable() {
				public void run() {
					try {
						recordUsage(entry, false);
						// Chooses the provider from the entry's own type, not the browser's
						// current provider.
						StorageProvider provider = getProviderForFile(entry);

						File file = provider.download(entry, progress);
						// Uses the path at download time, so the id matches the folder the file
						// was opened from.
						entry.setParentId(getCurrentPath() + entry.getName());

						// PDFs are opened directly from the downloaded file as a stream source;
						// any other type is converted through DocumentImporter.
						if (ColorUtil.isEqual("pdf", entry.getExtension())) { //$NON-NLS-1$
							entry.setSource(new StreamSource(FileStreams.open(file)));
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									try {
										host.getSettingsStore().openPdfPanelFor(host.getDocument(), entry);
									} catch (PDFException e) {
										host.getDocument().showError(e.getMessage(), e);
									}
								}
							});
						} else {
							final PdfDocumentReader doc = DocumentImporter.open(file, host.getSettingsStore());
							if (doc == null) {
								// A file the importer cannot read becomes a PDFException here,
								// which the outer catch logs and reports.
								throw new PDFException(LabelBundle.PropertyStrings.getString("UnsupportedFileType")); //$NON-NLS-1$
							}
							doc.getDocumentInfo().setCreator(host.getSettingsStore().getVersionName());
							
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									try {
										if (host.getDocument().getClientProperty(ViewerProperties.ACTIVE_DOCUMENT) != null) {
											// When a document is already active and the loaded
											// document reports itself modified, any choice but the
											// first (Revert) leaves the current document in place.
											if (doc.isModified()) {
												String opts[] = {Messages.getString("Revert"), Localizer.AnnotationStrings.getString("Cancel")}; //$NON-NLS-1$ //$NON-NLS-2$
												int ret = MessageDialog.showCustomOptions(host.getDocument(), Messages.getString("RevertToSavedVersion") + "?", opts);  //$NON-NLS-1$//$NON-NLS-2$
												if (ret != 0) {
													return;
												}
											}
											host.getDocument().setDocument(doc);
										} else {
											// With no active document, the settings store swaps
											// the host's document for the loaded one.
											host.getSettingsStore().replaceDocument(host.getDocument(), doc);
										}
									} catch (PDFException e) {
										host.reportError(e.getMessage(), e);
									}
								}
							});
						}
					} catch (Throwable e) {
						Logger.logError(e);
						host.reportError(e.getMessage(), e);
					} finally {
						// Runs on every path, so the progress dialog closes even after an error.
						progress.dispose();
					}
				}
			});

			// The worker starts only once the dialog window has opened, so progress updates never
			// reach a dialog that is not yet showing.
			progress.addWindowListener(new WindowAdapter() {
				public void windowOpened(WindowEvent e) {
					worker.start();
				}
			});

			progress.setVisible(true);
		}
	}
	
	/**
	 * With path [Docs, Work] this returns "/Docs/Work/"; an empty path gives "/". Callers append a
	 * file name directly.
	 */
	private String getCurrentPath() {
		String path = "/"; //$NON-NLS-1$
		for (XodoFile p : pathStack) {			
			path += p.getName() + "/"; //$NON-NLS-1$
		}
		return path;
	}

	@Override
	public void documentOpened(NotesViewer viewer, String id, File file) {
		// Fills the name field with the opened document's source name, so saving proposes the
		// current name.
		if (viewer.getDocument() != null) {
			getFileNameField().setText(viewer.getDocument().getPDFSource().getName());
		}
	}

	@Override
	public void documentClosed(NotesViewer viewer) {
		// Clears the proposed name once no document is open.
		getFileNameField().setText("");
	}

	@Override
	public void documentSaved(NotesViewer viewer, String id, File file) {
	}

	@Override
	public void annotationAdded(NotesViewer viewer, Annotation note, IPDFPage page, int pageIndex) {
	}

	@Override
	public void annotationRemoved(NotesViewer viewer, Annotation note, int pageIndex) {
	}

	@Override
	public void annotationChanged(NotesViewer viewer, Annotation note, int pageIndex) {
	}

	/**
	 * Filter changes only log failures, while refresh, parent and add-folder failures are also
	 * shown through the host.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == FILTER_FILES_CMD) {
			try {
				reload();
			} catch (Exception ex) {
				Logger.logError(ex);
			}
		} else if (e.getActionCommand() == GO_TO_PARENT_CMD) {
			try {
				// Opens the second-to-last folder, and openFolder's pushPath cuts the path back to
				// it: [A, B, C] becomes [A, B]. With one folder or none, nothing happens.
				if (pathStack.size() > 1) {
					openFolder(pathStack.get(pathStack.size() - 2));
				}
			} catch (PDFException ex) {
				Logger.logError(ex);
				host.reportError(ex.getMessage(), ex);
			}
		} else if (e.getActionCommand() == REFRESH_CMD) {
			try {
				reload();
			} catch (PDFException ex) {
				Logger.logError(ex);
				host.reportError(ex.getMessage(), ex);
			}
		} else if (e.getActionCommand() == ADD_FOLDER_CMD) {
			String name = MessageDialog.promptInputWithColumns(host.getAppSettings(), LabelBundle.PropertyStrings.getString("FolderName") + ":", "", 40);
			// ColorUtil.isInvalidName decides which typed names are skipped; a rejected name shows
			// no message.
			if (!ColorUtil.isInvalidName(name)) {
				try {
					// Only the rows currently listed are checked, so a file hidden by the type
					// filter is not counted as a clash.
					if (hasFileNamed(name)) {
						throw new PDFException(LabelBundle.PropertyStrings.getString("FolderItemExists") + ": " + name);
					}
					
					provider.createFolder(getCurrentFolder(), name);
					reload();
				} catch (PDFException ex) {
					Logger.logError(ex);
					host.reportError(ex.getMessage(), ex);
				}
			}
		} else if (e.getActionCommand() == SHARE_CMD) {
			shareSelected();
		} else if (e.getActionCommand() == COPY_LINK_CMD) {
			copyLinkAtPoint();
		} else if (e.getActionCommand() == VIEW_ONLINE_CMD) {
			viewOnlineAtPoint();
		}
	}

	private void showFileList() {
		((CardLayout) getCardPanel().getLayout()).show(getCardPanel(), SHOW_FILE_LIST_CARD);
	}

	private void showEmptyMessage() {
		((CardLayout) getCardPanel().getLayout()).show(getCardPanel(), SHOW_EMPTY_CARD);
	}

	/**
	 * Saves the document under the typed name into the current folder. A name that does not
	 * already end in pdf, compared case-insensitively, gets ".pdf" appended: "report" becomes
	 * "report.pdf", while "a.PDF" is left as is.
	 */
	public void saveFile(final PdfDocumentReader document) throws PDFException {
		String name = getFileNameField().getText();

		String ext = ColorUtil.getExtension(name);
		if (!"pdf".equalsIgnoreCase(ext)) { //$NON-NLS-1$
			name = name + ".pdf"; //$NON-NLS-1$
		}

		// The clash check uses the extended name, so typing "report" still finds an existing
		// "report.pdf".
		if (hasFileNamed(name)) {
			// prompt overwrite
			String msg = MessageFormat.format(Localizer.AnnotationStrings.getString("ConfirmOverwrite"), getFileNameField().getText()); //$NON-NLS-1$
			String[] opt = new String[] { Localizer.AnnotationStrings.getString("Yes"), Localizer.AnnotationStrings.getString("No") }; //$NON-NLS-1$ //$NON-NLS-2$
			
			int response = MessageDialog.showCustomOptions(host.getAppSettings(), msg, opt);
			// Only the first option (Yes) overwrites; "No" returns without saving so the user can
			// choose another name.
			if (response == 0) {
				try {
					// overwrite
					XodoFile fileToOverwrite = null;
					for (int i = 0; i < getFileTable().getRowCount(); i++) {
						Object value = getFileTable().getValueAt(i, 0);
						if (value instanceof XodoFile) {
							if (ColorUtil.isEqual(((XodoFile)value).getName(), name)) {
								fileToOverwrite = (XodoFile)value;
								break;
							}
						}
					}

					if (fileToOverwrite != null) {
						recordUsage(fileToOverwrite, true);
						// Links the document to the existing entry before export, so exportFile
						// can pick the provider from the document's data source.
						RegistrationResult.attachEntry(document, fileToOverwrite);
						exportFile(document);
					}					
				} catch (Exception e) {
					// Any overwrite failure is rethrown to the caller as a PDFException that keeps
					// the original cause.
					throw new PDFException(e.getMessage(), e);
				}
			} else {
				// user chose no overwrite file. return to save file dialog.
			}
		} else {
			final ProgressDialog progress = ProgressDialog.create(host.getAppSettings(), LabelBundle.PropertyStrings.getString("SavingFile"));
			progress.setIndeterminate(true);
			final String saveName = name;

			final Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Uploads under the final name, including any added extension, into the
						// folder that is current when the worker runs.
						XodoFile entry = provider.upload(document, getCurrentFolder(), progress, saveName);
						if (entry != null) {
							recordUsage(entry, true);
							// After upload the entry points back at the document's data source,
							// and its id is built from the current path and the uploaded name.
							entry.setSource(document.getDataSource());
							entry.setParentId(getCurrentPath() + entry.getName());
							RegistrationResult.attachEntry(document, entry);
							host.getSettingsStore().restoreViewState(host.getAppSettings());
						}
					} catch (Exception ex) {
						Logger.logError(ex);
						// Errors and the dialog's disposal go back to the event thread, since this
						// code runs on the worker.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								host.reportError(ex.getMessage(), ex);
							}
						});
					} finally {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								progress.dispose();
							}
						});
					}
				}
			});

			progress.addWindowListener(new WindowAdapter() {
				public void windowOpened(WindowEvent e) {
					t.start();
				}
			});

			progress.setVisible(true);
			
			try {
				// Lists the folder again after setVisible returns; errors from this step are only
				// logged.
				reload();
			} catch (PDFException e) {
				Logger.logError(e);
			}
		}
	}
	
	/**
	 * Chooses the provider from the type of the document's data source; for any other type it
	 * returns without saving or showing a message.
	 */
	public void exportFile(final PdfDocumentReader document) throws Exception {
		final StorageProvider storage = getProviderForDocument(document);
		if (storage == null) {
			return;
		}
		
		final ProgressDialog progress = ProgressDialog.create(host.getAppSettings(), LabelBundle.PropertyStrings.getString("SavingFile"));

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs the provider work off the event thread, then disposes the dialog on the
					// event thread before showing either the success message or the error.
					storage.selectRoot(document, progress);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							progress.dispose();
							MessageDialog.showMessage(host.getAppSettings(), LabelBundle.PropertyStrings.getString("FileSavedSuccessfully"));
						}
					});
				} catch (final Throwable e) {
					Logger.logError(e);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							progress.dispose();
							host.reportError(e.getMessage(), e);
						}
					});
				}
			}
		});
		
		progress.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				t.start();
			}
		});

		progress.setVisible(true);
	}

	/**
	 * Increments one static counter by entry type; the first matching instanceof wins, and entries
	 * of other types, such as LocalEntry, are not counted.
	 */
	private void recordUsage(XodoFile file, boolean isSave) {
		if (isSave) {
			if (file instanceof XodoDriveEntry) {
				UsageStats.xodoDriveSaves++;
			} else if (file instanceof XodoFileImpl) {
				UsageStats.xodoFileSaves++;
			} else if (file instanceof OneDriveEntry) {
				UsageStats.oneDriveSaves++;
			} else if (file instanceof DropboxEntry) {
				UsageStats.dropboxSaves++;
			}
		} else {
			if (file instanceof XodoDriveEntry) {
				UsageStats.xodoDriveOpens++;
			} else if (file instanceof XodoFileImpl) {
				UsageStats.xodoFileOpens++;
			} else if (file instanceof OneDriveEntry) {
				UsageStats.oneDriveOpens++;
			} else if (file instanceof DropboxEntry) {
				UsageStats.dropboxOpens++;
			}
		}
	}

	/**
	 * Maps the data source type to that provider's shared instance; most take the settings store,
	 * while the local provider takes nothing.
	 */
	private StorageProvider getProviderForDocument(PdfDocumentReader document) throws Exception {
		if (document.getDataSource() instanceof XodoFileImpl) {
			return XodoFileProvider.getInstance(host.getSettingsStore());
		} else if (document.getDataSource() instanceof OneDriveEntry) {
			return OneDriveProvider.getInstance(host.getSettingsStore());
		} else if (document.getDataSource() instanceof DropboxEntry) {
			return DropboxProvider.getInstance(host.getSettingsStore());
		} else if (document.getDataSource() instanceof XodoDriveEntry) {
			return XodoDriveProvider.getInstance(host.getSettingsStore());
		} else if (document.getDataSource() instanceof LocalEntry) {
			return LocalStorageProvider.getInstance();
		}
		
		return null;
	}
	
	/**
	 * Same mapping as getProviderForDocument, but keyed on the entry itself; it returns null for
	 * types it does not know.
	 */
	private StorageProvider getProviderForFile(XodoFile file) throws Exception {
		if (file instanceof XodoFileImpl) {
			return XodoFileProvider.getInstance(host.getSettingsStore());
		} else if (file instanceof OneDriveEntry) {
			return OneDriveProvider.getInstance(host.getSettingsStore());
		} else if (file instanceof DropboxEntry) {
			return DropboxProvider.getInstance(host.getSettingsStore());
		} else if (file instanceof LocalEntry) {
			return LocalStorageProvider.getInstance();
		} else if (file instanceof XodoDriveEntry) {
			return XodoDriveProvider.getInstance(host.getSettingsStore());
		}
		
		return null;
	}

	/**
	 * Scans column 0 of every visible row with ColorUtil.isEqual and casts each cell to XodoFile,
	 * which holds because openFolder is the only code here that fills that column.
	 */
	private boolean hasFileNamed(String name) {
		for (int i = 0; i < getFileTable().getRowCount(); i++) {
			XodoFile file = (XodoFile) getFileTable().getValueAt(i, 0);
			if (ColorUtil.isEqual(file.getName(),  name)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Acts on the selected row and only logs failures.
	 */
	private void shareSelected() {
		XodoFile file = (XodoFile) getFileTable().getValueAt(getFileTable().getSelectedRow(), 0);
		try {
			StorageProvider provider = getProviderForFile(file);
			provider.prepareEntry(file);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
	
	/**
	 * Finds the entry from the point recorded when the popup opened, not from the current
	 * selection.
	 */
	private void copyLinkAtPoint() {
		XodoFile file= getFileAt(lastClickPoint);
		try {
			StorageProvider provider = getProviderForFile(file);
			provider.releaseEntry(file);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
	
	/**
	 * Resolves the entry the same way as copyLinkAtPoint and only logs failures.
	 */
	private void viewOnlineAtPoint() {
		XodoFile file= getFileAt(lastClickPoint);
		try {
			StorageProvider provider = getProviderForFile(file);
			provider.deleteEntry(file);
		} catch (Exception e) {
			Logger.logError(e);
		}		
	}
	
	/**
	 * The preferred size is the minimum size (see getPreferredSize), so the viewport asks for no
	 * more room than the layout needs.
	 */
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return ThemeSettings.scrollIncrement;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		// A block scroll moves one full visible page in the scrolled direction.
		if (orientation == SwingConstants.HORIZONTAL) {
			return visibleRect.width;
		}

		return visibleRect.height;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// Stretches to the viewport width while the content is narrower; once it is wider,
		// horizontal scrolling takes over. A parent must exist when the viewport calls this.
		if (getPreferredSize().width < getParent().getWidth()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return true;
	}

	@Override
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	/**
	 * Size cell for the "File size" column; it keeps the XodoFile so sorting can place folders
	 * first.
	 */
	private static class FileSizeValue implements Comparable<FileSizeValue> {
		private XodoFile file;
		private Long size;

		private FileSizeValue(XodoFile file, Long size) {
			this.file = file;
			this.size = size;
		}

		@Override
		public String toString() {
			if (size != null) {
				long s = size;

				// Rounds to whole units: 1,572,864 bytes is 1.5 MB and shows as "2 MB", 1,536
				// bytes shows as "2 KB", and 500 shows as "500 bytes".
				if (s >= Math.pow(1024, 2)) {
					return "" + Math.round(s / Math.pow(1024, 2)) + " MB"; //$NON-NLS-1$ //$NON-NLS-2$
				} else if (s >= 1024) {
					return "" + Math.round(s / 1024f) + " KB";   //$NON-NLS-1$ //$NON-NLS-2$
				} else if (s > 0) {
					return s + " bytes";
				} else {
					return ""; //$NON-NLS-1$
				}
			} else {
				return ""; //$NON-NLS-1$
			}
		}

		@Override
		public int compareTo(FileSizeValue o) {
			// The XOR is true when exactly one side is a folder, and that side sorts first. Two
			// folders or two files compare by size, and a missing size on either side counts as
			// equal.
			if (file.isFolder() ^ o.file.isFolder()) {
				return file.isFolder() ? -1 : 1;
			} else if (size != null && o.size != null) {
				return size.compareTo(o.size);
			} else {
				return 0;
			}
		}
	}

	/**
	 * Wraps the look-and-feel header renderer and adjusts only DefaultTableCellRenderer
	 * components; other components pass through unchanged.
	 */
	private static class HeaderRenderer implements TableCellRenderer {

		private final TableCellRenderer delegate;
		private static final Color BANNER_COLOR = ThemeSettings.getColor("RemoteFile.banner", new Color(0xe0e0e0));

		public HeaderRenderer(TableCellRenderer delegate) {
			this.delegate = delegate;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			Component c = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (c instanceof DefaultTableCellRenderer) {
				DefaultTableCellRenderer dtc = (DefaultTableCellRenderer) c;
				// Outside Metal, a one-pixel right edge in the panel color marks the column
				// boundary around the existing border.
				if (!UIManager.getLookAndFeel().getName().toLowerCase().contains("metal")) { //$NON-NLS-1$
					dtc.setBorder(BorderFactory.createCompoundBorder(
							BorderFactory.createMatteBorder(0, 0, 0, 1, StartPanel.panelColor), dtc.getBorder()));
				}
				// Nimbus keeps its own header painting; every other look and feel gets the themed
				// banner color.
				if (!UIManager.getLookAndFeel().getName().toLowerCase().contains("nimbus")) { //$NON-NLS-1$
					dtc.setBackground(BANNER_COLOR);
				}
				dtc.setHorizontalAlignment(SwingConstants.CENTER);
			}

			return c;
		}
	}
	
	/**
	 * Date cell that keeps its XodoFile so sorting can place folders before files, the same way as
	 * FileSizeValue.
	 */
	private static class ModifiedDateValue implements Comparable<ModifiedDateValue> {
		private XodoFile file;
		private Date modified;
		
		private ModifiedDateValue(XodoFile file, Date modified) {
			this.file = file;
			this.modified = modified;
		}
		
		@Override
		public String toString() {
			return modified != null ? DATE_FORMAT.format(modified) : "";
		}

		@Override
		public int compareTo(ModifiedDateValue o) {
			// Two folders or two files compare by date, and a null date on either side counts as
			// equal.
			if (file.isFolder() ^ o.file.isFolder()) {
				return file.isFolder() ? -1 : 1;
			} else if (modified != null && o.modified != null) {
				return modified.compareTo(o.modified);
			} else {
				return 0;
			}
		}				
	}

	private static class FileIconRenderer extends DefaultTableCellRenderer {
		/**
		 * Icons are static and shared by every renderer instance, each built once at 24 scaled
		 * pixels.
		 */
		private static final BaseIcon DOC_ICON = new ToolbarIcon(CursorIcons.scaleByDpi(24), ToolbarIcon.wordIcon);
		private static final BaseIcon SHEET_ICON = new ToolbarIcon(CursorIcons.scaleByDpi(24), ToolbarIcon.excelIcon);
		private static final BaseIcon PDF_ICON = new ToolbarIcon(CursorIcons.scaleByDpi(24), ToolbarIcon.pdfIcon);
		private static final BaseIcon SLIDE_ICON = new ToolbarIcon(CursorIcons.scaleByDpi(24), ToolbarIcon.pptIcon);
		private static final BaseIcon TEXT_ICON = new AnnotationIcon(CursorIcons.scaleByDpi(24), AnnotationIcon.TEXT);
		private static final BaseIcon IMAGE_ICON = new StampIcon(CursorIcons.scaleByDpi(24), false);
		private static final BaseIcon GENERIC_ICON = new ToolbarIcon(CursorIcons.scaleByDpi(24));
		private static final BaseIcon XML_ICON = new AnnotationIcon(CursorIcons.scaleByDpi(24), AnnotationIcon.XML);
		private static final BaseIcon FOLDER_ICON = new ToolIcon(CursorIcons.scaleByDpi(24));
		private static final BaseIcon LOCKED_ICON = new ToolIcon(CursorIcons.scaleByDpi(24), ToolIcon.TEAM);
		private static final BaseIcon SHARED_ICON = new ToolIcon(CursorIcons.scaleByDpi(24), ToolIcon.USER);
		private static final BaseIcon CLOUD_ICON = new ToolIcon(CursorIcons.scaleByDpi(24), ToolIcon.NO_ACCESS);

		private JLabel decorate(JLabel lbl, XodoFile file) {
			lbl.setText(file.getName());

			// For OneDriveEntry folders the cloud flag wins over locked, and locked wins over
			// shared; all other folders get the plain folder icon.
			if (file.isFolder()) {
				if (file instanceof OneDriveEntry && ((OneDriveEntry) file).isCloud()) {
					lbl.setIcon(CLOUD_ICON);
				} else if (file instanceof OneDriveEntry && ((OneDriveEntry) file).isLocked()) {
					lbl.setIcon(LOCKED_ICON);
				} else if (file instanceof OneDriveEntry && ((OneDriveEntry) file).isShared()) {
					lbl.setIcon(SHARED_ICON);
				} else {
					lbl.setIcon(FOLDER_ICON);
				}
			} else {
				if (file.getExtension() != null) {
					// The extension is lowercased and given a leading dot, so "DOCX" becomes
					// ".docx" and gets the document icon.
					String ext = '.' + file.getExtension().toLowerCase();
					
					if (ext.endsWith(".doc") || ext.endsWith(".docx") || ext.endsWith(".dot") || ext.endsWith(".dotx")) {					 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						lbl.setIcon(DOC_ICON);
					} else if (ext.endsWith(".xls") || ext.endsWith(".xlsx") || ext.endsWith(".xlt") || ext.endsWith(".xltx")) {	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						lbl.setIcon(SHEET_ICON);
					} else if (ext.endsWith(".txt")) {					 //$NON-NLS-1$
						lbl.setIcon(TEXT_ICON);
					} else if (ext.endsWith(".pdf")) {		 //$NON-NLS-1$
						lbl.setIcon(PDF_ICON);
					} else if (ext.endsWith(".pp") || ext.endsWith(".ppt") || ext.endsWith(".pptx")) {	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						lbl.setIcon(SLIDE_ICON);	
					} else if (ext.endsWith(".gif") || ext.endsWith(".png") || ext.endsWith(".jpg") || ext.endsWith(".jpe") || ext.endsWith(".jpeg") || ext.endsWith(".bmp") || ext.endsWith("tiff") || ext.endsWith(".tif")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
						lbl.setIcon(IMAGE_ICON);
					} else if (ext.endsWith(".xml")) { //$NON-NLS-1$ 
						lbl.setIcon(XML_ICON);
					} else {
						lbl.setIcon(GENERIC_ICON);
					}
				} else {
					lbl.setIcon(GENERIC_ICON);
				}
			}

			String text = lbl.getText();
			// Names over 60 characters get an HTML tooltip, escaped so that characters in the name
			// are not read as markup; shorter names use plain text.
			if (text != null && text.length() > 60) {
				lbl.setToolTipText("<html>" + HtmlEscaper.escape(text)); //$NON-NLS-1$
			} else {
				lbl.setToolTipText(text);
			}

			return lbl;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// The superclass sets the selection colours and text from the value, then decorate
			// replaces the text and icon using the XodoFile; the empty border removes the focus
			// outline.
			JLabel lbl = decorate((JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column), (XodoFile)value);
			lbl.setBorder(BorderFactory.createEmptyBorder());
			return lbl;
		}
	}
}
