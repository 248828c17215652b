package com.solvalio.pdfStudioViewer.controller;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileFilter;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.DocumentWindow;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.MarkupAnnotation;
import com.solvalio.pdf.annotation.PopupAnnotation;
import com.solvalio.pdf.annotation.StampAnnotation;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdfStudio.gui.ActionDialog;
import com.solvalio.pdfStudio.gui.AnonymizeDialogController;
import com.solvalio.pdfStudio.gui.AnonymizeSettings;
import com.solvalio.pdfStudio.gui.CursorStatusTracker;
import com.solvalio.pdfStudio.gui.CreateBookmarkAction;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdfStudio.analytics.AppScreen;
import com.solvalio.pdfStudio.gui.FullScreenController;
import com.solvalio.pdfStudio.gui.MenuShortcuts;
import com.solvalio.pdfStudio.gui.ViewerHost;
import com.solvalio.pdfStudio.gui.dynamic.DynamicMenuSpec;
import com.solvalio.pdfStudio.gui.dynamic.HomePageController;
import com.solvalio.pdfStudio.gui.dynamic.QuickToolCardPanel;
import com.solvalio.pdfStudio.gui.ribbon.MenuBuilder;
import com.solvalio.pdfStudio.gui.ribbon.QuickAccessToolbar;
import com.solvalio.pdfStudio.icons.CrossIcon;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.tabs.DocumentTabbedPane;
import com.solvalio.pdf.util.PermissionChecks;
import com.solvalio.pdfStudio.util.EmailHelper;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.text.tools.TextSelectTool;
import com.solvalio.viewer.events.DocumentLoadListener;

/**
 * Controller of one main window and its document tabs. It builds the window (createFrame), gives
 * the window's menu items their command strings, and handles the commands every window shares:
 * open, close, save, print, full screen. Viewing commands (zoom, page navigation, find text,
 * rotate view) are handed to the active tab's viewer, which knows them by the same strings.
 * The editor's DocumentActions extends it with the editing commands.
 */
public class DocumentTabController implements ViewerHost, PropertyChangeListener, MouseListener {

	/** Which print path printDocument takes. */
	public enum PrintTarget {
		Default
	}

	/** The page layout commands in the order of the viewer's page mode codes (NotesViewer.MODE_CONTINUOUS, MODE_SINGLE_PAGE, MODE_FACING...). */
	private static final java.util.List<String> PAGE_MODES = Arrays.asList("PMContinuous", "PMSingle", "PMFacing", "PMFacingCont", "PMCover", "PMCoverContinuous"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/** The application that owns this window: settings, opening files, the other windows. */
	protected final ViewerController application;

	/** The window this controller drives. */
	protected MainFrame ribbonFrame;

	/** The ribbon's toolbar controller; null when the window shows a plain menu bar. */
	protected QuickAccessToolbar toolbarController;

	/** Indices of the tabs marked with Ctrl or Shift for a command on several documents. */
	protected SortedSet<Integer> selectedTabs;

	/** True while a document is being moved into or out of the window. */
	protected boolean transitioning = false;

	/** True once the last tab was closed and replaced by an empty one. */
	protected boolean tabsClosed = false;

	/** Full screen and reading mode of this window. */
	private final FullScreenController toolManager;

	/** Strokes bound by bindKeyAction, so clearKeyBindings can remove them again. */
	private final Map<String, KeyStroke> keyBindings = new HashMap<String, KeyStroke>();

	/** The pointer position and page size in each tab's navigation bar, whose buttons it binds to this controller. */
	private final CursorStatusTracker statusTracker;

	public DocumentTabController(ViewerController application) {
		this.application = application;
		this.toolManager = new FullScreenController(this);
		this.statusTracker = new CursorStatusTracker(this);

		ribbonFrame = createFrame();
		selectedTabs = ribbonFrame.getTabPane() != null ? ribbonFrame.getTabPane().getMarkedTabs() : new TreeSet<Integer>();
		if (ribbonFrame.getRibbonManager() != null) {
			toolbarController = new QuickAccessToolbar(this);
		}

		ribbonFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				DocumentTabController.this.application.closeSessionWindow(DocumentTabController.this, false);
			}
		});

		initDocumentTab(getDocument());
		installTabHandlers();
		registerActionCommands();
		registerShortcuts();
		refreshToolbar();
		updateSaveButtons();
	}

	/**
	 * Creates the window; the editor creates its own kind.
	 */
	protected MainFrame createFrame() {
		return new MainFrame(this, application);
	}

	/**
	 * The viewer of the selected tab.
	 */
	@Override
	public NotesViewer getDocument() {
		return ribbonFrame.getActiveDocument();
	}

	/**
	 * The window this controller drives, with its menus, ribbon and tabs.
	 */
	@Override
	public MainFrame getAppSettings() {
		return ribbonFrame;
	}

	/**
	 * The window this controller drives, as getAppSettings().
	 */
	public MainFrame getMainWindow() {
		return getAppSettings();
	}

	/**
	 * The settings that hold the stamps, as getDocumentOptions().
	 */
	public AppPreferences getStampSettings() {
		return getDocumentOptions();
	}

	/**
	 * The viewer of the selected tab, as getDocument().
	 */
	public NotesViewer getViewer() {
		return getDocument();
	}

	/**
	 * The viewer of the selected tab, as getDocument().
	 */
	public NotesViewer getActiveFrame() {
		return getDocument();
	}

	/**
	 * The viewer of the selected tab, as getDocument().
	 */
	public NotesViewer getActiveDocument() {
		return getDocument();
	}

	/**
	 * The window this controller drives, as getAppSettings().
	 */
	public MainFrame getFrame() {
		return getAppSettings();
	}

	/**
	 * The program's preferences, as getDocumentOptions().
	 */
	public AppPreferences getPreferences() {
		return getDocumentOptions();
	}

	@Override
	public AppPreferences getDocumentOptions() {
		return application.getPreferences();
	}

	/**
	 * Where the saved signature appearances are kept: the preferences.
	 */
	public AppPreferences getAppearanceStore() {
		return getDocumentOptions();
	}

	@Override
	public ViewerController getSettingsStore() {
		return application;
	}

	@Override
	public QuickAccessToolbar getMenuLayout() {
		return toolbarController;
	}

	public FullScreenController getToolManager() {
		return toolManager;
	}

	/**
	 * Shows the cloud tiles of the ribbon's start view as the preferences now say; the menu-bar
	 * layout has no start view.
	 */
	public void refreshStartView() {
		if (toolbarController != null) {
			toolbarController.getStartView().updateVisibility();
		}
	}

	public void setTransitioning(boolean transitioning) {
		this.transitioning = transitioning;
	}

	/**
	 * Sets up a new tab's viewer: this controller hears its commands, its opening and closing.
	 */
	public void initDocumentTab(NotesViewer documentFrame) {
		documentFrame.addDocumentListener(new DocumentLoadListener() {
			@Override
			public void documentOpened(NotesViewer inViewer, String inFileName, File inFile) {
				documentLoaded(inViewer, inFileName, inFile);
			}

			@Override
			public void documentClosed(NotesViewer inViewer) {
				DocumentTabController.this.documentClosed(inViewer);
			}

			@Override
			public void documentSaved(NotesViewer inViewer, String inFileName, File inFile) {
				// a Save As leaves the document on its new file, which names the tab
				if (ribbonFrame.getTabPane() != null && ribbonFrame.getTabPane().indexOfComponent(inViewer) >= 0) {
					ribbonFrame.getTabPane().setTitleAt(ribbonFrame.getTabPane().indexOfComponent(inViewer), inViewer.getDocument().getPDFSource().getName());
				}
				updateSaveButtons();
			}
		});
		documentFrame.addPropertyChangeListener(this);
		// every edit, undo, redo or reset of the edits changes Save's state, once the edit has marked the document
		documentFrame.getUndoManager().addListener(() -> SwingUtilities.invokeLater(this::updateSaveButtons));
		// the rulers as the preferences keep them; the panel items follow the pane shown
		documentFrame.setViewSettings(getDocumentOptions().isShowRulers() ? getDocumentOptions().getRulerSettings() : null);
		documentFrame.getSidePanel().addPropertyChangeListener("paneselected", e -> syncViewToggles(getDocument())); //$NON-NLS-1$
		syncViewToggles(documentFrame);
		statusTracker.installListeners(documentFrame);
		// the ribbon follows the tab's tools, selection and page
		if (toolbarController != null) {
			toolbarController.onDocumentAttached(documentFrame);
		}
	}

	/**
	 * Wires the document tabs: a change of tab updates the window, a new tab is set up, the close
	 * button of a tab closes it, and the tab popup closes the marked tabs, all tabs, the others or
	 * those to the right, copies the document's path or opens its folder.
	 */
	protected void installTabHandlers() {
		final DocumentTabbedPane tabs = ribbonFrame.getTabPane();
		if (tabs == null) {
			return;
		}

		// once the frame has taken the selected tab as its active document
		tabs.addChangeListener(e -> SwingUtilities.invokeLater(this::onTabSelectionChanged));

		// every tab added later is set up as the first one was
		tabs.addContainerListener(new ContainerAdapter() {
			@Override
			public void componentAdded(ContainerEvent e) {
				if (e.getChild() instanceof NotesViewer) {
					initDocumentTab((NotesViewer) e.getChild());
				}
			}
		});

		if (ribbonFrame.getTabToolbar() != null) {
			ribbonFrame.getTabToolbar().setPopupMenu(ribbonFrame.getTabPopupMenu());
			ribbonFrame.getTabToolbar().setCloseAction(new AbstractAction(Localizer.bundle.getString("Close"), new CrossIcon(CursorIcons.scaleByDpi(12))) { //$NON-NLS-1$
				@Override
				public void actionPerformed(ActionEvent e) {
					ribbonFrame.setActiveDocument((NotesViewer) e.getSource());
					closeTab(false, false, null);
				}
			});
		}

		// With no marked tab the current tab counts; the last marked one decides what lies to its
		// right.
		ribbonFrame.getTabPopupMenu().addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				int index = selectedTabs.isEmpty() ? tabs.getSelectedIndex() : selectedTabs.last();
				ribbonFrame.getCloseAllToRightItem().setEnabled(index + 1 < tabs.getTabCount());
				ribbonFrame.getCloseOthersItem().setEnabled(Math.max(selectedTabs.size(), 1) < tabs.getTabCount());
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});

		// Tabs are closed from the highest index down, so the lower indices stay valid; a tab
		// whose close is refused stops the run.
		ribbonFrame.getCloseFileItem().addActionListener(e -> {
			if (selectedTabs.isEmpty()) {
				selectedTabs.add(tabs.getSelectedIndex());
			}
			Integer[] marked = selectedTabs.toArray(new Integer[0]);
			clearTabSelection(null);
			closeTabs(tabs, marked);
		});
		ribbonFrame.getCloseAllItem().addActionListener(e -> {
			clearTabSelection(null);
			Integer[] all = new Integer[tabs.getTabCount()];
			for (int ii = 0; ii < all.length; ++ii) {
				all[ii] = ii;
			}
			closeTabs(tabs, all);
		});
		ribbonFrame.getCloseOthersItem().addActionListener(e -> {
			if (selectedTabs.isEmpty()) {
				selectedTabs.add(tabs.getSelectedIndex());
			}
			Vector<Integer> others = new Vector<Integer>();
			for (int ii = 0; ii < tabs.getTabCount(); ++ii) {
				if (!selectedTabs.contains(ii)) {
					others.add(ii);
				}
			}
			clearTabSelection(null);
			closeTabs(tabs, others.toArray(new Integer[0]));
		});
		ribbonFrame.getCloseAllToRightItem().addActionListener(e -> {
			int last = selectedTabs.isEmpty() ? tabs.getSelectedIndex() : selectedTabs.last();
			Vector<Integer> right = new Vector<Integer>();
			for (int ii = last + 1; ii < tabs.getTabCount(); ++ii) {
				right.add(ii);
			}
			clearTabSelection(null);
			closeTabs(tabs, right.toArray(new Integer[0]));
		});
		ribbonFrame.getCopyPathItem().addActionListener(e -> {
			if (getDocument().getFile() != null) {
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(getDocument().getFile().getAbsolutePath()), null);
			}
		});
		ribbonFrame.getOpenContainingFolderItem().addActionListener(e -> {
			if (getDocument().getFile() != null) {
				try {
					Desktop.getDesktop().open(getDocument().getFile().getAbsoluteFile().getParentFile());
				} catch (Exception ex) {
					reportError(null, ex);
				}
			}
		});
	}

	/**
	 * Closes the tabs at the given indices, the highest first.
	 */
	private void closeTabs(DocumentTabbedPane tabs, Integer[] indices) {
		Arrays.sort(indices);
		for (int ii = indices.length - 1; ii >= 0; --ii) {
			if (indices[ii] >= tabs.getTabCount()) {
				continue;
			}
			tabs.setSelectedIndex(indices[ii]);
			if (!closeTab(false, false, null)) {
				return;
			}
		}
	}

	/**
	 * Gives the window's menu items their commands, with this controller as their listener.
	 */
	protected void registerActionCommands() {
		bindCommand(ribbonFrame.getOpenItem(), "Open");
		bindCommand(ribbonFrame.getCloseItem(), "Close");
		bindCommand(ribbonFrame.getSaveItem(), "Save");
		bindCommand(ribbonFrame.getSaveAsItem(), "SaveAs");
		bindCommand(ribbonFrame.getPrintItem(), "Print");
		bindCommand(ribbonFrame.getFullScreenItem(), "ToggleFullscreenMode");
		bindCommand(ribbonFrame.getFirstPageItem(), "pagefirst");
		bindCommand(ribbonFrame.getPreviousPageItem(), "pageless");
		bindCommand(ribbonFrame.getNextPageItem(), "pagemore");
		bindCommand(ribbonFrame.getLastPageItem(), "pagelast");
		bindCommand(ribbonFrame.getPreviousViewItem(), "previousview");
		bindCommand(ribbonFrame.getNextViewItem(), "nextview");
		bindCommand(ribbonFrame.getZoomActualItem(), "actualsize");
		bindCommand(ribbonFrame.getFitToWidthItem(), "fitwidth");
		bindCommand(ribbonFrame.getFitToPageItem(), "fitpage");
		bindCommand(ribbonFrame.getSearchTextItem(), "searchtext");
		// Advanced Search shows the search pane of the side panel
		bindCommand(ribbonFrame.getAdvancedSearchItem(), "Search"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getClockwiseItem(), "rotatecw");
		bindCommand(ribbonFrame.getCounterclockwiseItem(), "rotateccw");
		bindCommand(ribbonFrame.getOpenFromUrlItem(), "OpenURL");
		bindCommand(ribbonFrame.getOpenAllFromFolderItem(), "OpenAllFromFolder");
		bindCommand(ribbonFrame.getSaveAllItem(), "SaveAll");
		bindCommand(ribbonFrame.getCloseAllFilesItem(), "CloseAll");
		bindCommand(ribbonFrame.getRevertItem(), "Revert");
		bindCommand(ribbonFrame.getDocumentPropertiesItem(), "Properties");
		bindCommand(ribbonFrame.getDocumentSecurityItem(), ActionDialog.SECURITY_TAB);
		bindCommand(ribbonFrame.getPrintAllItem(), "PrintAll");
		bindCommand(ribbonFrame.getExitItem(), "Exit");
		bindCommand(ribbonFrame.getUndoItem(), "Undo");
		bindCommand(ribbonFrame.getRedoItem(), "Redo");
		bindCommand(ribbonFrame.getCreateBookmarkItem(), "CreateBookmark"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getSelectTextCursorItem(), "StartSelect");
		// the text tool selects the words its dragged rectangle touches
		bindCommand(ribbonFrame.getSelectTextRectangleItem(), "StartSelect");
		bindCommand(ribbonFrame.getSelectAllItem(), "SelectAll");
		bindCommand(ribbonFrame.getDeselectAllItem(), "DeselectAll");
		bindCommand(ribbonFrame.getDragScrollPageItem(), "StopSelect");
		bindCommand(ribbonFrame.getPreferencesItem(), "Preferences");
		bindCommand(ribbonFrame.getEnableReadModeItem(), "ToggleReadMode");
		bindCommand(ribbonFrame.getFingerModeItem(), "ToggleTouch");
		bindCommand(ribbonFrame.getShowRulersItem(), "ToggleRulers");
		bindCommand(ribbonFrame.getShowGridItem(), "ToggleGrid");
		bindCommand(ribbonFrame.getSinglePageItem(), "PMSingle");
		bindCommand(ribbonFrame.getSinglePageContinuousItem(), "PMContinuous");
		bindCommand(ribbonFrame.getFacingPageItem(), "PMFacing");
		bindCommand(ribbonFrame.getFacingPageContinuousItem(), "PMFacingCont");
		bindCommand(ribbonFrame.getPageModeCoverItem(), "PMCover");
		bindCommand(ribbonFrame.getPageModeCoverContinuousItem(), "PMCoverContinuous");
		bindCommand(ribbonFrame.getInvertColorsItem(), "invertcolors");
		bindCommand(ribbonFrame.getHideAllCommentsItem(), "hidecomments");
		bindCommand(ribbonFrame.getViewCommentsListItem(), "Comments");
		bindCommand(ribbonFrame.getDeleteCommentsItem(), "DeleteAnnots");
		bindCommand(ribbonFrame.getDeleteCpCommentsItem(), "DeletePageAnnots");
		bindCommand(ribbonFrame.getAnonymizeItem(), "AnonymizeAnnots");
		bindCommand(ribbonFrame.getResetFieldsItem(), "ResetFields");
		bindCommand(ribbonFrame.getHighlightFieldsItem(), "HighlightFields");
		bindCommand(ribbonFrame.getCascadeItem(), "Cascade");
		bindCommand(ribbonFrame.getTileHorizontalItem(), "TileHorizontal");
		bindCommand(ribbonFrame.getTileVerticalItem(), "TileVertical");
		bindCommand(ribbonFrame.getMinimizeAllWindowsItem(), "MinimizeAll");
		bindCommand(ribbonFrame.getCheckForUpdatesItem(), "UpdateCheck");
		bindCommand(ribbonFrame.getBuyNowItem(), "BuyNow");
		bindCommand(ribbonFrame.getOpenInNewWindowItem(), "OpenInNewWindow");
		// where the Buy Now! menu holds no item, pressing the menu is the command
		if (ribbonFrame.getBuyNowMenu().getItemCount() == 0) {
			ribbonFrame.getBuyNowMenu().addMouseListener(this);
		}
		// the Alignment menu's items, in their order (separators have no command), line up the
		// selected comments through the viewer's alignment tools
		String[] alignCommands = { "AlignLeft", "AlignCenter", "AlignRight", "AlignTop", "AlignMiddle", "AlignBottom", null, "DistributeHorizontally", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				"DistributeVertically", null, "CenterHorizontally", "CenterVertically", null, "SameWidth", "SameHeight", "SameSize" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		for (int i = 0; i < alignCommands.length; i++) {
			if (alignCommands[i] != null) {
				bindCommand((AbstractButton) ribbonFrame.getAnnotationsMenu().getMenuComponent(i), alignCommands[i]);
			}
		}
		registerCommentCommands();
		// the View > Panels items are named by the side panel's panes and select them
		for (AbstractButton item : getPanelItems()) {
			bindCommand(item, item == ribbonFrame.getPagesItem() ? "Pages" : item == ribbonFrame.getBookmarksItem() ? "Bookmarks" //$NON-NLS-1$ //$NON-NLS-2$
					: item == ribbonFrame.getAttachmentsItem() ? "Attachments" : item == ribbonFrame.getCommentsPanelItem() ? "Comments" //$NON-NLS-1$ //$NON-NLS-2$
					: item == ribbonFrame.getLayersItem() ? "Layers" : item == ribbonFrame.getDestinationsItem() ? "Destinations" : "Signatures"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// each preset of the Zoom To menu is named by its percentage
		for (int i = 0; i < ribbonFrame.getZoomToMenu().getItemCount(); i++) {
			bindCommand(ribbonFrame.getZoomToMenu().getItem(i), "zoomto" + ribbonFrame.getZoomToMenu().getItem(i).getText()); //$NON-NLS-1$
		}
	}

	/**
	 * The Comments menu's tools carry the commands of the viewer's annotation tool buttons (the
	 * keys the window registers their button models under), which this controller passes to the
	 * active document.
	 */
	protected void registerCommentCommands() {
		bindCommand(ribbonFrame.getTextBoxItem(), "FreeText"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getCalloutItem(), "Callout"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getStickyNoteItem(), "Note"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getTypewriterItem(), "TypeWriter"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getCircleItem(), "Circle"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getArrowItem(), "Arrow"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getLineItem(), "Line"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getSquareItem(), "Square"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getPencilItem(), "Pencil"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getMarkerItem(), "Marker"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getPolygonItem(), "Polygon"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getCloudItem(), "Cloud"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getPolylineItem(), "Polyline"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getHighlightTextItem(), "Highlight"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getCrossOutTextItem(), "StrikeOut"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getUnderlineTextItem(), "Underline"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getSquigglyUnderlineItem(), "Squiggly"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getReplaceTextItem(), "StrikeOutTextEdit"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getInsertTextItem(), "Caret"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getAreaHighlighterItem(), "AreaHighlight"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getDistanceItem(), "Distance"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getPerimeterItem(), "Perimeter"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getAreaItem(), "Area"); //$NON-NLS-1$
		bindCommand(ribbonFrame.getCalibrateItem(), "Calibrate"); //$NON-NLS-1$
	}

	/**
	 * The View > Panels items that show a pane of the side panel.
	 */
	private AbstractButton[] getPanelItems() {
		return new AbstractButton[] { ribbonFrame.getPagesItem(), ribbonFrame.getBookmarksItem(), ribbonFrame.getAttachmentsItem(), ribbonFrame.getCommentsPanelItem(),
				ribbonFrame.getLayersItem(), ribbonFrame.getDestinationsItem(), ribbonFrame.getSignaturesItem() };
	}

	/**
	 * Shows the side panel with the named pane selected, and ticks the panel item of that pane only.
	 */
	protected void showSidePane(String name) {
		getDocument().getSidePanel().setPanelVisible(true);
		getDocument().getSidePanel().selectPane(name);
		for (AbstractButton item : getPanelItems()) {
			item.setSelected(name.equals(item.getActionCommand()) && name.equals(getDocument().getSidePanel().getSelectedPane()));
		}
	}

	private void bindCommand(AbstractButton item, String command) {
		item.setActionCommand(command);
		item.addActionListener(this);
	}

	/**
	 * Binds the shortcuts: through the menu accelerators where the window has a menu bar, on the
	 * window's root pane otherwise.
	 */
	protected void registerShortcuts() {
		if (ribbonFrame.hasCustomMenuBar()) {
			MenuShortcuts.applyAccelerators(ribbonFrame.getJMenuBar());
			// the search button's shortcut, which no menu item carries
			bindKeyAction("quicksearch", MenuShortcuts.getAllShortcuts().get("quicksearch"), this); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			for (Map.Entry<String, KeyStroke> shortcut : MenuShortcuts.getAllShortcuts().entrySet()) {
				bindKeyAction(shortcut.getKey(), shortcut.getValue(), this);
			}
		}
	}

	/**
	 * Runs the command on the listener when the stroke is typed anywhere in the window.
	 */
	protected void bindKeyAction(String command, KeyStroke stroke, ActionListener listener) {
		ribbonFrame.getRootPane().registerKeyboardAction(listener, command, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		keyBindings.put(command, stroke);
	}

	/**
	 * Removes the strokes bound with bindKeyAction.
	 */
	public void clearKeyBindings() {
		for (KeyStroke stroke : keyBindings.values()) {
			ribbonFrame.getRootPane().unregisterKeyboardAction(stroke);
		}
		keyBindings.clear();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		if ("Open".equals(command)) { //$NON-NLS-1$
			openDocument();
		} else if ("Close".equals(command)) { //$NON-NLS-1$
			closeTab(false, false, null);
		} else if ("Save".equals(command)) { //$NON-NLS-1$
			if (getDocument().getDocumentReader() == null) {
				showNoDocument();
				return;
			}
			getDocument().save();
			updateSaveButtons();
		} else if ("SaveAs".equals(command)) { //$NON-NLS-1$
			if (getDocument().getDocumentReader() == null) {
				showNoDocument();
				return;
			}
			getDocument().saveAs();
			updateSaveButtons();
		} else if ("Print".equals(command)) { //$NON-NLS-1$
			printDocument(this, PrintTarget.Default);
		} else if ("ToggleFullscreenMode".equals(command)) { //$NON-NLS-1$
			if (toolManager.isActive()) {
				toolManager.exitPresentationMode();
			} else {
				toolManager.setPresentationMode(true);
			}
			ribbonFrame.getFullScreenItem().setSelected(toolManager.isActive());
		} else if ("ToggleReadMode".equals(command)) { //$NON-NLS-1$
			if (toolManager.isActive()) {
				toolManager.exitPresentationMode();
			} else {
				toolManager.setPresentationMode(false);
			}
		} else if ("hidecomments".equals(command)) { //$NON-NLS-1$
			toggleComments();
		} else if (getDocument().getDocumentReader() != null && "pagefirst".equals(command)) { //$NON-NLS-1$
			getDocument().firstPage();
		} else if (getDocument().getDocumentReader() != null && "pageless".equals(command)) { //$NON-NLS-1$
			getDocument().previousPage();
		} else if (getDocument().getDocumentReader() != null && "pagemore".equals(command)) { //$NON-NLS-1$
			getDocument().nextPage();
		} else if (getDocument().getDocumentReader() != null && "pagelast".equals(command)) { //$NON-NLS-1$
			getDocument().lastPage();
		} else if (getDocument().getDocumentReader() != null && "previousview".equals(command)) { //$NON-NLS-1$
			getDocument().previousView();
		} else if (getDocument().getDocumentReader() != null && "nextview".equals(command)) { //$NON-NLS-1$
			getDocument().nextView();
		} else if (getDocument().getDocumentReader() != null && "magmore".equals(command)) { //$NON-NLS-1$
			getDocument().zoomIn();
		} else if (getDocument().getDocumentReader() != null && "magless".equals(command)) { //$NON-NLS-1$
			getDocument().zoomOut();
		} else if (getDocument().getDocumentReader() != null && "fitwidth".equals(command)) { //$NON-NLS-1$
			getDocument().fitWidth();
		} else if (getDocument().getDocumentReader() != null && "fitpage".equals(command)) { //$NON-NLS-1$
			getDocument().fitPage();
		} else if (getDocument().getDocumentReader() != null && "actualsize".equals(command)) { //$NON-NLS-1$
			getDocument().actualSize();
		} else if (getDocument().getDocumentReader() != null && "rotatecw".equals(command)) { //$NON-NLS-1$
			getDocument().rotateClockwise();
		} else if (getDocument().getDocumentReader() != null && "rotateccw".equals(command)) { //$NON-NLS-1$
			getDocument().rotateCounterClockwise();
		} else if (getDocument().getSidePanel() != null && getDocument().getSidePanel().getPane(command) != null) {
			showSidePane(command);
		} else if (getDocument().getDocumentReader() != null && ("searchtext".equals(command) || "quicksearch".equals(command))) { //$NON-NLS-1$ //$NON-NLS-2$
			getDocument().openSearch();
		} else if (getDocument().getDocumentReader() != null && command.startsWith("zoomto") && command.endsWith("%")) { //$NON-NLS-1$ //$NON-NLS-2$
			// e.g. zoomto150% zooms to 150 percent
			getDocument().setZoom(Double.parseDouble(command.substring("zoomto".length(), command.length() - 1))); //$NON-NLS-1$
		} else if ("OpenURL".equals(command)) { //$NON-NLS-1$
			openUrl();
		} else if ("OpenAllFromFolder".equals(command)) { //$NON-NLS-1$
			openAllFromFolder();
		} else if ("SaveAll".equals(command)) { //$NON-NLS-1$
			saveAll();
		} else if ("CloseAll".equals(command)) { //$NON-NLS-1$
			// as the tab menu's Close All
			ribbonFrame.getCloseAllItem().doClick(0);
		} else if ("Revert".equals(command)) { //$NON-NLS-1$
			getDocument().revertDocument();
			updateSaveButtons();
		} else if ("Properties".equals(command)) { //$NON-NLS-1$
			showDocumentProperties(null);
		} else if (ActionDialog.SECURITY_TAB.equals(command)) {
			// the security pane of the document's properties, as the editor's Document Security
			showDocumentProperties(ActionDialog.SECURITY_TAB);
			ribbonFrame.getDocumentSecurityItem().setSelected(false);
		} else if ("CreateBookmark".equals(command)) { //$NON-NLS-1$
			createBookmark();
		} else if ("PrintAll".equals(command)) { //$NON-NLS-1$
			for (NotesViewer tab : ribbonFrame.getTabbedDocuments()) {
				if (tab.getDocumentReader() != null) {
					ribbonFrame.setActiveDocument(tab);
					printDocument();
				}
			}
		} else if (getDocument().getDocumentReader() != null && ("ToggleRulers".equals(command) || "ToggleGrid".equals(command))) { //$NON-NLS-1$ //$NON-NLS-2$
			toggleRulersAndGrid("ToggleRulers".equals(command)); //$NON-NLS-1$
		} else if (getDocument().getDocumentReader() != null && PAGE_MODES.contains(command)) {
			getDocument().setPageViewMode(PAGE_MODES.indexOf(command));
		} else if ("invertcolors".equals(command)) { //$NON-NLS-1$
			getDocument().setInvertColors(!getDocument().isInvertColors());
			ribbonFrame.getInvertColorsItem().setSelected(getDocument().isInvertColors());
		} else if ("HighlightFields".equals(command)) { //$NON-NLS-1$
			getDocument().setHighlightFields(!getDocument().isHighlightFields());
			ribbonFrame.getHighlightFieldsItem().setSelected(getDocument().isHighlightFields());
		} else if ("ToggleTouch".equals(command)) { //$NON-NLS-1$
			application.setFingerMode(!getDocumentOptions().isFingerMode(), false);
			ribbonFrame.getFingerModeItem().setSelected(getDocumentOptions().isFingerMode());
		} else if ("ResetFields".equals(command)) { //$NON-NLS-1$
			resetFields();
		} else if ("AnonymizeAnnots".equals(command)) { //$NON-NLS-1$
			anonymizeComments();
		} else if ("DeleteAnnots".equals(command) || "DeletePageAnnots".equals(command)) { //$NON-NLS-1$ //$NON-NLS-2$
			if (deleteAnnotations(this, "DeletePageAnnots".equals(command))) { //$NON-NLS-1$
				getDocument().setModified(true);
				updateSaveButtons();
			}
		} else if (command.startsWith("Align") || command.startsWith("Distribute") || command.startsWith("Same") || command.startsWith("Center")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			getDocument().getNavigatorPanel().actionPerformed(e);
			updateSaveButtons();
		} else if ("Cascade".equals(command) || command.startsWith("Tile") || "MinimizeAll".equals(command)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			arrangeWindows(command);
		} else if ("OpenInNewWindow".equals(command)) { //$NON-NLS-1$
			openInNewWindow();
		} else if (MenuBuilder.lockedConvertItems.containsKey(command) || MenuBuilder.lockedEditItems.containsKey(command)) {
			new PaywallDialog(application, this, MenuBuilder.lockedEditItems.containsKey(command) ? PaywallDialog.PaywallKind.PDF_EDITING : PaywallDialog.PaywallKind.FILE_CONVERSION,
					AppScreen.VIEWER, command).show();
		} else if (getDocument().getDocumentReader() != null && ("SelectAll".equals(command) || "DeselectAll".equals(command))) { //$NON-NLS-1$ //$NON-NLS-2$
			// as the editor's Select All: the text of the page with the text tool, which the
			// select button starts
			if (!(getDocument().getActiveTool() instanceof TextSelectTool)) {
				getDocument().getStandardToolbar().getSelectTool().doClick();
			}
			if (getDocument().getActiveTool() instanceof TextSelectTool && "SelectAll".equals(command)) { //$NON-NLS-1$
				((TextSelectTool) getDocument().getActiveTool()).selectAll();
			} else if (getDocument().getActiveTool() instanceof TextSelectTool) {
				((TextSelectTool) getDocument().getActiveTool()).deselectAll();
			}
		} else if ("Email".equals(command)) { //$NON-NLS-1$
			emailDocument();
		} else if ("BuyNow".equals(command)) { //$NON-NLS-1$
			application.openUrl(ribbonFrame, "&utm_medium=mainframe&utm_campaign=jmilink"); //$NON-NLS-1$
		} else if ("Preferences".equals(command)) { //$NON-NLS-1$
			// the editor shows its preferences dialog over this window, as the Mac application menu's item does
			application.attachFrame(ribbonFrame);
		} else if ("About".equals(command)) { //$NON-NLS-1$
			// the editor shows its About dialog over this window, as the Mac application menu's item does
			application.setMainFrame(ribbonFrame);
		} else if ("UpdateCheck".equals(command) || "Support".equals(command) || "Exit".equals(command)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// the application's own commands, sent by the ribbon's File and Help items
			application.handleAction(e);
		} else {
			// the tools and the other viewing commands are the viewer's own
			getDocument().actionPerformed(e);
		}
	}

	/**
	 * Asks for a PDF file and opens it in a new tab of this window.
	 */
	protected void openDocument() {
		FileFilter[] filters = FileNameUtils.getPdfFilters();
		File file = FileDialogUtils.chooseFile(ribbonFrame, null, true, FileDialogUtils.OPEN_MODE, filters, filters[0], "pdf"); //$NON-NLS-1$
		if (file == null) {
			return;
		}
		try {
			openDroppedFile(file, getDocument());
		} catch (PDFException ex) {
			application.showOpenError(ribbonFrame, file.getAbsolutePath(), ex);
		}
	}

	/**
	 * Opens a file dropped on, or chosen for, the window.
	 */
	protected DocumentTabController openDroppedFile(File file, NotesViewer vwr) throws PDFException {
		return application.openFile(vwr, file, ribbonFrame);
	}

	/**
	 * Asks for the address of a PDF file and opens what it gives in a new tab.
	 */
	protected void openUrl() {
		String url = JOptionPane.showInputDialog(ribbonFrame, Messages.bundle.getString("URL"), LabelBundle.lookup.getString("OpenFromURL"), //$NON-NLS-1$ //$NON-NLS-2$
				JOptionPane.PLAIN_MESSAGE);
		if (url == null || url.trim().isEmpty()) {
			return;
		}
		try (InputStream in = new URL(url.trim()).openStream()) {
			application.addDocumentTab(getDocument(), new PdfDocumentReader(in, getDocument().getPasswordProvider()));
		} catch (Exception ex) {
			application.showOpenError(ribbonFrame, url, ex);
		}
	}

	/**
	 * Asks for a folder and opens each PDF file in it, each in its own tab.
	 */
	protected void openAllFromFolder() {
		File folder = FileDialogUtils.chooseFile(ribbonFrame, null, false, FileDialogUtils.CHOOSE_TYPE, (FileFilter[]) null, null, null);
		File[] files = folder == null ? null : folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".pdf")); //$NON-NLS-1$
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				application.openFile(getDocument(), file, ribbonFrame);
			}
		}
	}

	/**
	 * Shows or hides the rulers (or the grid) of the active document, with the units and grid the
	 * preferences hold, and ticks its View item as it now is.
	 */
	protected void toggleRulersAndGrid(boolean rulers) {
		if (rulers) {
			getDocument().setViewSettings(getDocument().getViewSettings() == null ? getDocumentOptions().getRulerSettings() : null);
			ribbonFrame.getShowRulersItem().setSelected(getDocument().getViewSettings() != null);
		} else {
			getDocument().setAnnotationList(getDocument().getAnnotationList() == null ? getDocumentOptions().getGridSettings() : null);
			ribbonFrame.getShowGridItem().setSelected(getDocument().getAnnotationList() != null);
		}
	}

	/**
	 * Puts every form field of the document back to its default value; false when there is no
	 * document or a field could not be reset.
	 */
	public boolean resetFields() {
		PdfDocumentReader doc = (PdfDocumentReader) getDocument().getPdfDocument();
		if (doc == null) {
			showNoDocument();
			return false;
		}
		if (doc.getAcroForm() != null) {
			try {
				for (Object field : doc.getAcroForm().getFields()) {
					if (field instanceof FormField2) {
						((FormField2) field).resetValue();
					}
				}
			} catch (PDFException e) {
				reportError(LabelBundle.lookup.getString("ResetFields"), e); //$NON-NLS-1$
				return false;
			}
			// a reset changes the form, as a field edit does: the window's Save is enabled
			getDocument().setModified(true);
			updateSaveButtons();
			getDocument().repaint();
		}
		return true;
	}

	/**
	 * Cascades, tiles or minimizes the application's windows.
	 */
	protected void arrangeWindows(String command) {
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Vector<?> windows = application.getDocuments();
		for (int i = 0; i < windows.size(); i++) {
			MainFrame frame = ((DocumentTabController) windows.get(i)).getAppSettings();
			frame.setExtendedState("MinimizeAll".equals(command) ? Frame.ICONIFIED : Frame.NORMAL); //$NON-NLS-1$
			if ("Cascade".equals(command)) { //$NON-NLS-1$
				int step = 30 * i;
				frame.setBounds(screen.x + step, screen.y + step, screen.width * 3 / 4, screen.height * 3 / 4);
				frame.toFront();
			} else if ("TileHorizontal".equals(command)) { //$NON-NLS-1$
				frame.setBounds(screen.x, screen.y + screen.height * i / windows.size(), screen.width, screen.height / windows.size());
			} else if ("TileVertical".equals(command)) { //$NON-NLS-1$
				frame.setBounds(screen.x + screen.width * i / windows.size(), screen.y, screen.width / windows.size(), screen.height);
			}
		}
	}

	/**
	 * Moves the document of the active tab into a window of its own.
	 */
	protected void openInNewWindow() {
		NotesViewer viewer = getDocument();
		if (viewer.getDocumentReader() == null) {
			showNoDocument();
			return;
		}
		DocumentTabController window = application.createFrame(null, false);
		window.getDocument().setDocument(viewer.getDocumentReader());
		window.selectViewerTask(true);
		leaveTab(viewer);
	}

	/**
	 * Removes the tab without closing the document another window now shows; the last tab leaves
	 * an empty one.
	 */
	protected void leaveTab(NotesViewer viewer) {
		if (ribbonFrame.getDocumentCount() == 1) {
			ribbonFrame.addNewTab();
			selectHomeTask(true);
		}
		ribbonFrame.closeDocument(viewer);
	}

	/**
	 * Prints the active document of the given window.
	 */
	public static void printDocument(DocumentTabController controller, PrintTarget target) {
		controller.printDocument();
	}

	/**
	 * Prints the active document with the stored print settings, and stores them back.
	 */
	protected void printDocument() {
		if (getDocument().getDocumentReader() == null) {
			showNoDocument();
			return;
		}
		PrintSettings settings = getDocumentOptions().toPrintSettings();
		try {
			getDocument().print(settings);
			getDocumentOptions().applyPrintSettings(settings);
		} catch (Throwable t) {
			Logger.log(t);
			reportError(Localizer.bundle.getString("Printing"), t); //$NON-NLS-1$
		}
	}

	/**
	 * Deletes every comment of the window's active document; false when there is none to work on.
	 * Links and form fields stay; replies and pop-ups go with the comment they belong to.
	 */
	public static boolean deleteAnnotations(DocumentTabController controller) {
		return deleteAnnotations(controller, false);
	}

	/**
	 * Deletes the comments of the page shown, or of every page, as deleteAnnotations does.
	 */
	public static boolean deleteAnnotations(DocumentTabController controller, boolean pageShown) {
		PdfDocumentReader reader = (PdfDocumentReader) controller.getDocument().getDocumentReader();
		if (reader == null) {
			controller.showNoDocument();
			return false;
		}
		try {
			int first = pageShown ? controller.getDocument().getCurrentPage() - 1 : 0;
			for (int pn = first; pn < (pageShown ? first + 1 : reader.getPageCount()); ++pn) {
				Vector annotations = reader.getPage(pn).getAnnotations();
				if (annotations != null) {
					for (Object annotation : new Vector<Object>(annotations)) {
						if (annotation instanceof MarkupAnnotation && ((Annotation) annotation).getInReplyTo() == null) {
							reader.getPage(pn).removeAnnotation((Annotation) annotation);
						}
					}
				}
			}
		} catch (PDFException e) {
			controller.reportError(Localizer.bundle.getString("DeleteAnnotations"), e); //$NON-NLS-1$
			return false;
		}
		controller.getDocument().repaint();
		return true;
	}

	/**
	 * Anonymizes author, dates, subject or review history on every comment in the document, after
	 * a permission check and a settings dialog; reports how many were changed.
	 */
	protected void anonymizeComments() {

		PdfDocumentReader pdfDoc = (PdfDocumentReader) getDocument().getDocument();

		if (pdfDoc == null) {
			showNoDocument();
			return;
		}

		// Get permission
		if (!PermissionChecks.canModify(getDocument().getDocument(), ribbonFrame)) {
			return;
		}

		// Collect the annotations of all pages
		Vector vNewAnns = new Vector<Annotation>();
		for (int i = 0; i < pdfDoc.getPageCount(); i++) {
			OcrDocument pdfPage = pdfDoc.getPage(i);
			try {
				Vector pageAnns = pdfPage.getAnnotations();
				if (pageAnns != null) {
					vNewAnns.addAll(pageAnns);
				}
				// Re-filtering the accumulated list after each page keeps only annotations that
				// are neither stamps nor popups; filtering items already kept has no effect.
				vNewAnns = filterAnnotations(vNewAnns);
			} catch (PDFException ex) {
				Logger.log(ex);
			}
		}

		// Show dialog to set settings
		AnonymizeDialogController adc = new AnonymizeDialogController(getDocumentOptions(), vNewAnns, ribbonFrame);
		adc.show(ribbonFrame);

		// Check if user pressed OK to continue
		if (adc.getResult() == 0) {
			UsageStats.anonymizeCount++;

			// Remember the settings last used
			int numAnonymized = 0;
			AnonymizeSettings anonymizeSettings = adc.getOptions();
			getDocumentOptions().setAnonymizeSettings(anonymizeSettings);
			for (Annotation ann : (Vector<Annotation>) vNewAnns) {
				if (applyCommentSettings(ann, anonymizeSettings)) {
					numAnonymized++;
				} else {
					System.out.println();
				}
			}
			// the changed comments are saved with the document
			if (numAnonymized > 0) {
				getDocument().setModified(true);
				updateSaveButtons();
			}

			// Tell user how many were updated
			MessageDialog.showMessage(ribbonFrame,
					numAnonymized + " " + LabelBundle.lookup.getString("CommentsAnonymized") );
		}
	}

	/**
	 * Returns a new list of the comments but stamps (no pop-ups, fields or links); the input list is
	 * not modified.
	 */
	private Vector<Annotation> filterAnnotations(Vector<Annotation> vAnns) {
		Vector<Annotation> vFilteredAnns = new Vector<Annotation>();

		for (Annotation ann : vAnns) {
			if (ann instanceof MarkupAnnotation && !(ann instanceof StampAnnotation) && !(ann instanceof PopupAnnotation)) {
				vFilteredAnns.add(ann);
			}
		}
		return vFilteredAnns;
	}

	/**
	 * Returns true only if at least one setting was written or at least one review reply was
	 * removed, so the reported count includes only comments that actually changed.
	 */
	private boolean applyCommentSettings(Annotation ann, AnonymizeSettings anonymizeSettings) {
		boolean bAnon = false;

		if (anonymizeSettings.getSubset()) {
			// With subset mode on, a comment whose creator differs (ignoring case) is skipped
			// before any change; a null creator never matches, so such comments are skipped too.
			if (!anonymizeSettings.getSubsetAuthor().equalsIgnoreCase(ann.getTitle())) {
				return bAnon;
			}
		}

		if (anonymizeSettings.getUpdateAuthor()) {
			ann.setTitle(anonymizeSettings.getAuthor());
			bAnon = true;
		}

		if (anonymizeSettings.getUpdateDate()) {
			ann.setModifiedDate(anonymizeSettings.getDate());
			((MarkupAnnotation) ann).setCreationDate(anonymizeSettings.getDate());
			bAnon = true;
		}

		if (anonymizeSettings.getUpdateSubject()) {
			ann.setSubject(anonymizeSettings.getSubject());
			bAnon = true;
		}

		if (anonymizeSettings.getClearStatusHistory()) {
			Map mapIRTAnns = ((MarkupAnnotation) ann).getAnnotationsByKey();

			if (mapIRTAnns != null &&
					mapIRTAnns.get("Review") != null) {
				// The replies are copied first because removeReply changes the stored collection
				// while this loop walks it.
				Vector<Annotation> vReviews = new Vector<Annotation>((Collection) mapIRTAnns.get("Review"));

				if (vReviews != null) {
					for (int i = 0; i < vReviews.size(); i++) {
						MarkupAnnotation review = (MarkupAnnotation) vReviews.get(i);
						((MarkupAnnotation) ann).removeKeyed("Review", review);
						try {
							((OcrDocument) review.getPageRef()).removeAnnotation(review);
							// Counted only once the page removal succeeds; a failed removal is
							// logged and does not mark the comment as changed.
							bAnon = true;
						} catch (PDFException e) {
							Logger.log(e);
						}
					}
				}
			}
		}
		return bAnon;
	}

	/**
	 * Closes the active tab. With others open only the tab goes; the last one leaves an empty tab,
	 * and the window shows its start view again, without the tab strip.
	 */
	public boolean closeTab(boolean bForce, boolean bCreateNewIfOpenNeeded, Boolean bDoesPromptForName) {
		if (toolManager.isActive()) {
			toolManager.exitPresentationMode();
		}

		boolean closed = getDocument().close(bForce);
		if (closed) {
			if (ribbonFrame.getDocumentCount() > 1) {
				ribbonFrame.closeSelectedDocument();
				selectViewerTask(false);
			} else {
				tabsClosed = true;
				selectHomeTask(true);
			}
			updateSaveButtons();
		}
		return closed;
	}

	/**
	 * Saves every tab that has changes.
	 */
	public void saveAll() {
		for (NotesViewer tab : ribbonFrame.getTabbedDocuments()) {
			if (tab.getDocumentReader() != null && tab.hasChanges()) {
				tab.save();
			}
		}
		updateSaveButtons();
	}

	/**
	 * Shows the document properties, opened at the named page of the dialog.
	 */
	protected void showDocumentProperties(String page) {
		if (getDocument().getDocumentReader() == null) {
			showNoDocument();
			return;
		}
		new ActionDialog(this, (PdfDocumentReader) getDocument().getDocumentReader()).display(page);
	}

	/**
	 * Adds a bookmark to the page shown, as the editor's Create Bookmark does.
	 */
	protected void createBookmark() {
		if (getDocument().getDocumentReader() == null) {
			showNoDocument();
			return;
		}
		if (PermissionChecks.confirmPermission(getDocument().getDocument(), ribbonFrame, Messages.bundle.getString("Nopermissiontomodifybookmarks"))) { //$NON-NLS-1$
			new CreateBookmarkAction().createBookmark(ribbonFrame);
			updateSaveButtons();
		}
	}

	/**
	 * Sends the active document by mail.
	 */
	protected void emailDocument() {
		if (getDocument().getDocumentReader() == null) {
			showNoDocument();
			return;
		}
		try {
			((DocumentWindow) getDocument()).getEmailSender().sendFile(null, EmailHelper.createAttachment(getDocument().getDocumentReader(), getDocument().getDocumentReader().getPDFSource().getName(), null), ".pdf"); //$NON-NLS-1$
		} catch (Throwable t) {
			reportError(LabelBundle.lookup.getString("Email"), t); //$NON-NLS-1$
		}
	}

	/**
	 * Shows or hides the comments of the active document.
	 */
	protected void toggleComments() {
		getDocument().setShowComments(!getDocument().isCommentsVisible());
		ribbonFrame.getHideAllCommentsItem().setSelected(!getDocument().isCommentsVisible());
	}

	/**
	 * The active tab shows a document new to the window (one a task opened rather than the user):
	 * it is taken in as any document a tab loaded; with showViewer the viewer task is selected.
	 */
	public void handleNewDocument(boolean showViewer) {
		NotesViewer viewer = getDocument();
		if (viewer == null || viewer.getDocumentReader() == null) {
			return;
		}
		com.solvalio.pdf.source.DataSource source = viewer.getDocumentReader().getDataSource();
		File file = source instanceof com.solvalio.pdf.source.FileSource ? ((com.solvalio.pdf.source.FileSource) source).getFile() : null;
		documentLoaded(viewer, file != null ? file.getName() : viewer.getDocumentReader().getPDFSource().getName(), file);
		if (showViewer) {
			selectViewerTask(true);
		}
	}

	/**
	 * Called when a tab's viewer has opened a document.
	 */
	public void documentLoaded(NotesViewer docTab, String id, File docFile) {
		transitioning = false;
		// the start view shown since the last tab closed gives way to the document
		if (tabsClosed) {
			selectViewerTask(true);
		}
		tabsClosed = false;
		// the tab of the document is named by it
		if (ribbonFrame.getTabPane() != null && ribbonFrame.getTabPane().indexOfComponent(docTab) >= 0) {
			ribbonFrame.getTabPane().setTitleAt(ribbonFrame.getTabPane().indexOfComponent(docTab), id);
		}
		// the navigation bar with its page field shows with a document, as after full screen
		docTab.getNavigationPanel().setVisible(!toolManager.isActive());
		application.refreshTitle();
		refreshToolbar();
		updateSaveButtons();
	}

	/**
	 * Called when a tab's viewer has closed its document.
	 */
	public void documentClosed(NotesViewer viewer) {
		application.refreshTitle();
		updateSaveButtons();
	}

	/**
	 * Called when another tab is selected, or its window is brought to the front.
	 */
	public void activate() {
		onTabSelectionChanged();
	}

	/**
	 * Called when another tab is selected.
	 */
	protected void onTabSelectionChanged() {
		syncViewToggles(getDocument());
		// the zoom box above the pages is the one of the tab shown
		ribbonFrame.getDynamicPanel().refreshZoomPanel();
		// the classic groups hold the controls of the tab shown, or its status bar the page box
		if (toolbarController == null && !toolManager.isActive()) {
			ribbonFrame.showChosenToolbar();
		}
		// the status bar's page size and measurements are those of the tab shown
		statusTracker.reset();
		refreshToolbar();
		updateSaveButtons();
	}

	/**
	 * Drops the marks of the tabs marked for a command on several documents.
	 */
	protected void clearTabSelection(MouseEvent e) {
		selectedTabs.clear();
		if (ribbonFrame.getTabToolbar() != null) {
			ribbonFrame.getTabToolbar().repaint();
		}
	}

	/**
	 * Sets the view items of the window to the state of the given tab.
	 */
	protected void syncViewToggles(NotesViewer documentFrame) {
		ribbonFrame.getHideAllCommentsItem().setSelected(!documentFrame.isCommentsVisible());
		ribbonFrame.getFullScreenItem().setSelected(toolManager.isActive());
		ribbonFrame.getShowRulersItem().setSelected(documentFrame.getViewSettings() != null);
		for (AbstractButton item : getPanelItems()) {
			item.setSelected(documentFrame.getSidePanel().isVisible() && item.getActionCommand() != null
					&& item.getActionCommand().equals(documentFrame.getSidePanel().getSelectedPane()));
		}
	}

	/**
	 * Brings the toolbar up to the state of the active tab.
	 */
	protected void refreshToolbar() {
		if (toolbarController != null) {
			toolbarController.updateFeatureButtonStates();
		}
	}

	/**
	 * Save is enabled for a document with changes, Save As for any open document, Undo and Redo
	 * while there is an edit to undo or redo.
	 */
	public void updateSaveButtons() {
		boolean open = getDocument().getDocumentReader() != null;
		ribbonFrame.getSaveItem().setEnabled(open && getDocument().hasChanges());
		ribbonFrame.getSaveButton().setEnabled(ribbonFrame.getSaveItem().isEnabled());
		ribbonFrame.getSaveAsItem().setEnabled(open);
		ribbonFrame.getSaveAllItem().setEnabled(ribbonFrame.hasMultipleTabsWithChanges());
		// Undo and Redo name the edits they would undo and redo
		ribbonFrame.updateUndoState(getDocument().getUndoManager().peekUndo());
		ribbonFrame.updateRedoState(getDocument().getUndoManager().peekRedo());
	}

	/**
	 * Selects the ribbon's view task; with force the task is selected even while another is.
	 */
	public void selectViewerTask(boolean force) {
		if (toolbarController == null) {
			ribbonFrame.showCard(MainFrame.VIEWER_CARD);
		} else if (force || ribbonFrame.getRibbon().getSelectedTask() == toolbarController.getRibbonModel().getFileTask()) {
			ribbonFrame.getRibbon().setSelectedTask(ribbonFrame.getRibbon().getTask(1));
		}
	}

	/**
	 * Shows the start (home) view; with force even while a document task is selected.
	 */
	public void selectHomeTask(boolean force) {
		if (toolbarController == null) {
			ribbonFrame.showCard(MainFrame.HOME_CARD);
		} else if (force || ribbonFrame.getRibbon().getSelectedTask() == null) {
			ribbonFrame.getRibbon().setSelectedTask(toolbarController.getRibbonModel().getFileTask());
		}
	}

	/**
	 * Opens the settings of the default tool behind the command.
	 */
	protected void editDefaultToolProperties(String command) {
		getDocument().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ToolProperties" + command.replace("ContentAdd", ""))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Keeps the tool behind the command selected after each use, or not; the application keeps
	 * the state for every window (ViewerController.isToolEnabled reads it back).
	 */
	protected void setStickyTool(String command, boolean b) {
		ViewerController.setToolEnabled(command, b);
	}

	/**
	 * True while a tool other than the plain pointer is in use in the active tab.
	 */
	public boolean isToolActive() {
		return getDocument().getActiveTool() != null;
	}

	/**
	 * True while the document information panel is shown.
	 */
	protected boolean isDocumentInfoOpen() {
		return ribbonFrame.getDocumentInfoButton().isSelected();
	}

	/**
	 * Shows that the command needs an open document.
	 */
	protected void showNoDocument() {
		MessageDialog.showMessage(ribbonFrame, Localizer.bundle.getString("NoDocumentOpen")); //$NON-NLS-1$
	}

	@Override
	public void reportError(String message, Throwable e) {
		Logger.log(e);
		if (message == null) {
			MessageDialog.showError(ribbonFrame, e);
		} else {
			MessageDialog.showErrorWithStack(ribbonFrame, message, e);
		}
	}

	@Override
	public void notifyChanged() {
		updateSaveButtons();
	}

	@Override
	public void closeDialog() {
		ribbonFrame.getRootPane().requestFocusInWindow();
	}

	/**
	 * Opens the files given on the command line once the window is shown.
	 */
	protected void openStartupFiles(WindowEvent win, final String[] args) {
		if (args == null) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (String arg : args) {
					try {
						application.openPath(getDocument(), null, new File(arg).getAbsolutePath());
					} catch (PDFException e) {
						application.showOpenError(ribbonFrame, arg, e);
					}
				}
			}
		});
	}

	/**
	 * Called once the window is built and shown.
	 */
	public void onFrameReady() {
		// the toolbar above the pages makes its parts once the window is there
		ribbonFrame.getDynamicPanel().initialize();
		// the start screen's Open File card, recent documents and banner
		new HomePageController(this);
		// File > Open Recent lists the recent documents and follows the list, as the editor's menu;
		// it shows once the list has a document (the start's files open after the window)
		application.getPreferences().getUserSession().addListener(ribbonFrame.getRecentFilesMenu());
		application.getPreferences().getUserSession().addListener(recentFiles -> ribbonFrame.setRecentFilesVisible(recentFiles.showRecentFiles()));
		refreshToolbar();
	}

	/**
	 * The tools the home view offers; the reader offers none.
	 */
	public void addHomeQuickTools(QuickToolCardPanel quickTools, HomePageController homePageController) {
	}

	/**
	 * The menu of quick tools: the reader's convert and edit tools, locked, each opening the
	 * paywall.
	 */
	public DynamicMenuSpec buildQuickToolMenu() {
		LinkedHashMap<String, LinkedHashMap<String, Boolean>> tabTitles = new LinkedHashMap<String, LinkedHashMap<String, Boolean>>();
		tabTitles.put(LabelBundle.PropertyStrings.getString("Convert"), MenuBuilder.lockedConvertItems); //$NON-NLS-1$
		tabTitles.put(Messages.bundle.getString("Edit"), MenuBuilder.lockedEditItems); //$NON-NLS-1$
		Map<String, String> titles = new HashMap<String, String>(MenuBuilder.viewerItemTitles);
		titles.putAll(MenuBuilder.lockedItemTitles);
		return DynamicMenuSpec.newBuilder(tabTitles).withDescriptions(titles).build();
	}

	/**
	 * The start of the web links this window opens.
	 */
	protected String getWebLauncherPrefix() {
		return application.getLauncherScheme();
	}

	/**
	 * The page the feedback button opens; the reader has none.
	 */
	public String getFeedbackUrl() {
		return null;
	}

	/**
	 * Asks for feedback after a user went back to the classic layout; the reader does not ask.
	 */
	protected void openRevertFeedback() {
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("document".equals(evt.getPropertyName())) { //$NON-NLS-1$
			updateSaveButtons();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getSource() == ribbonFrame.getBuyNowMenu()) {
			application.openUrl(ribbonFrame, "&utm_medium=mainframe&utm_campaign=jmilink"); //$NON-NLS-1$
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
}
