/*
 * Builds the main window of a PDF viewer on a ribbon-capable frame: the classic menus, the toolbar
 * panels, optional document tabs and the document views. Construction runs initialize. It decides
 * ribbon mode (glassPanel non-null), sets the window icons and the menu bar, then builds the
 * content panel; that panel lazily creates the first document view and, when tabbed documents are
 * enabled, a tab pane wrapping it. Nearly every menu, item and button is created on the first call
 * of its getter and cached in a field, and menus and panels are assembled by calling those
 * getters; this class attaches no action listeners to them. The active view is kept in
 * currentView, and tab changes update it and copy its state back into shared menu check marks.
 * Toolbar panels are indexed in build order and placed with one of two ToolbarLayoutStore objects,
 * chosen by the platform's secondary-layout flag.
 */
package com.solvalio.pdfStudioViewer.gui;

import com.jidesoft.swing.JideTabbedPane;
import com.solvalio.ui.DocumentHost;
import com.solvalio.jb.icons.ActualSizeIcon;
import com.solvalio.ui.icons.AreaHighlightIcon;
import com.solvalio.ui.icons.ArrowIcon;
import com.solvalio.ui.icons.AttachmentsIcon;
import com.solvalio.jb.icons.BinocularsIcon;
import com.solvalio.ui.icons.BookmarksIcon;
import com.solvalio.ui.icons.CalloutIcon;
import com.solvalio.ui.icons.CircleIcon;
import com.solvalio.ui.icons.CloudIcon;
import com.solvalio.ui.icons.CommentsIcon;
import com.solvalio.ui.icons.CrossOutIcon;
import com.solvalio.ui.icons.DestinationsIcon;
import com.solvalio.ui.icons.DragScrollIcon;
import com.solvalio.ui.icons.FirstPageIcon;
import com.solvalio.jb.icons.FitPageIcon;
import com.solvalio.jb.icons.FitWidthIcon;
import com.solvalio.ui.icons.HighlightIcon;
import com.solvalio.ui.icons.InsertTextIcon;
import com.solvalio.ui.icons.LastPageIcon;
import com.solvalio.ui.icons.LayersIcon;
import com.solvalio.ui.icons.LineIcon;
import com.solvalio.ui.icons.NextPageIcon;
import com.solvalio.ui.icons.NextViewIcon;
import com.solvalio.ui.icons.OpenIcon;
import com.solvalio.ui.icons.PagesIcon;
import com.solvalio.jb.icons.PanZoomIcon;
import com.solvalio.ui.icons.PencilIcon;
import com.solvalio.ui.icons.PolygonIcon;
import com.solvalio.ui.icons.PolylineIcon;
import com.solvalio.ui.icons.PreviousPageIcon;
import com.solvalio.ui.icons.PreviousViewIcon;
import com.solvalio.ui.icons.PrintIcon;
import com.solvalio.ui.icons.ReplaceTextIcon;
import com.solvalio.jb.icons.RotateLeftIcon;
import com.solvalio.jb.icons.RotateRightIcon;
import com.solvalio.ui.icons.SaveIcon;
import com.solvalio.ui.icons.SearchIcon;
import com.solvalio.ui.icons.SelectTextIcon;
import com.solvalio.ui.icons.SignaturesIcon;
import com.solvalio.ui.icons.SquareIcon;
import com.solvalio.ui.icons.SquigglyIcon;
import com.solvalio.ui.icons.StickyNoteIcon;
import com.solvalio.ui.icons.TextBoxIcon;
import com.solvalio.ui.icons.TileHorizontalIcon;
import com.solvalio.jb.icons.TileIcon;
import com.solvalio.ui.icons.TypewriterIcon;
import com.solvalio.ui.icons.UnderlineIcon;
import com.solvalio.ui.icons.ZoomToolIcon;
import com.solvalio.view.DocumentView;
import com.solvalio.view.ViewSupport;
import com.solvalio.view.ViewerDocumentView;
import com.solvalio.view.ViewerPane;
import com.solvalio.view.icons.AlignBothIcon;
import com.solvalio.view.icons.AlignBottomIcon;
import com.solvalio.view.icons.AlignCenterIcon;
import com.solvalio.view.icons.AlignHeightIcon;
import com.solvalio.view.icons.AlignLeftIcon;
import com.solvalio.view.icons.AlignMiddleIcon;
import com.solvalio.view.icons.AlignRightIcon;
import com.solvalio.view.icons.AlignTopIcon;
import com.solvalio.view.icons.AlignWidthIcon;
import com.solvalio.view.icons.DistributeIcon;
import com.solvalio.view.icons.RedoIcon;
import com.solvalio.view.icons.UndoIcon;
import com.solvalio.notes.menu.CommandMenuItem;
import com.solvalio.view.resources.ViewerLabels;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonFrame;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.common.PdfLabels;
import com.solvalio.pdf.gui.DocumentHandle;
import com.solvalio.pdf.gui.InlineEditor;
import com.solvalio.pdf.gui.LookAndFeelUtil;
import com.solvalio.pdf.gui.OverlayGlassPane;
import com.solvalio.pdf.gui.PdfDocument;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.gui.ToolbarToggleButton;
import com.solvalio.pdfStudio.gui.PlatformInfo;
import com.solvalio.pdfStudio.gui.ribbon.RibbonSetup;
import com.solvalio.pdfStudio.toolbar.DropDownToolbarPanel;
import com.solvalio.pdfStudio.toolbar.ToolbarLayout;
import com.solvalio.pdfStudio.toolbar.ToolbarPanel;
import com.solvalio.pdfStudio.toolbar.ToolbarPosition;
import com.solvalio.pdfStudio.controls.AlignmentDropDownButton;
import com.solvalio.pdfStudio.controls.DropDownButton;
import com.solvalio.pdfStudio.controls.OpenButton;
import com.solvalio.pdfStudio.controls.RecentFilesMenu;
import com.solvalio.pdfStudio.controls.ViewButtonGroup;
import com.solvalio.pdfStudio.icons.AppIcon;
import com.solvalio.pdfStudio.icons.BookIcon;
import com.solvalio.pdfStudio.icons.CloseIcon;
import com.solvalio.pdfStudio.icons.ExitIcon;
import com.solvalio.pdfStudio.icons.FacingContinuousIcon;
import com.solvalio.pdfStudio.icons.FacingPageIcon;
import com.solvalio.pdfStudio.icons.FingerModeIcon;
import com.solvalio.pdfStudio.icons.GridIcon;
import com.solvalio.pdfStudio.icons.HighlightFieldsIcon;
import com.solvalio.pdfStudio.icons.InvertColorsIcon;
import com.solvalio.pdfStudio.icons.LayoutIcon;
import com.solvalio.pdfStudio.icons.PanelsIcon;
import com.solvalio.pdfStudio.icons.PreferencesIcon;
import com.solvalio.pdfStudio.icons.SaveAsIcon;
import com.solvalio.pdfStudio.icons.SinglePageIcon;
import com.solvalio.pdfStudio.icons.ViewIcon;
import com.solvalio.pdfStudio.icons.WindowIcon;
import com.solvalio.pdfStudio.icons.ZoomIcon;
import com.solvalio.pdfStudio.util.ClientProperties;
import com.solvalio.pdfStudio.util.Messages;
import com.solvalio.pdfStudio.util.ToolbarLayoutStore;
import com.solvalio.pdfStudio.util.ToolbarPanelComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * Ribbon mode is tested throughout by glassPanel being non-null: in that mode no toolbar panels
 * are built, and the classic menu bar is installed only on Mac. Single components follow one
 * getter pattern (test the field for null, create and configure, store, return), so repeated calls
 * hand back the same instance and the first call fixes its initial state.
 */
public class ViewerFrame extends JRibbonFrame {
	private static final long serialVersionUID = 5228371418007852748L;

	/**
	 * Platform object from the constructor; it may be null, and createTabbedPane and
	 * invertColorsMenuItem check for that, but picking a layout store in contentPanelGet and
	 * sortedPanels reads it directly, so a frame given layout stores needs a non-null platform.
	 */
	protected PlatformInfo app;
	/**
	 * Layout store used when app.isSecondaryLayout() is false, also returned by
	 * getPanelFactory(false); when it is null, contentPanelGet builds the panels but adds none of
	 * them to the window.
	 */
	private ToolbarLayoutStore primaryPanelFactory;
	/**
	 * Layout store used when app.isSecondaryLayout() is true, also returned by
	 * getPanelFactory(true).
	 */
	private ToolbarLayoutStore secondaryPanelFactory;

	/**
	 * Root container of the frame's content, built once by contentPanelGet with a ToolbarLayout;
	 * it holds the document area in the center and, without a ribbon, the toolbar panels around
	 * it.
	 */
	protected JPanel contentPanel = null;

	/**
	 * View returned by documentView and read by most menu syncing; created on first use and
	 * replaced by onTabChanged with the selected tab's component.
	 */
	protected DocumentView currentView = null;

	/**
	 * Stays null unless tabbed documents were enabled in preferences when createTabbedPane first
	 * ran; every tab method checks it and falls back to the single view.
	 */
	private JideTabbedPane tabbedPane = null;

	/**
	 * Context menu for tabs, built by tabPopupMenu from the open-in-new-window and close items
	 * declared below.
	 */
	protected JPopupMenu tabMenu;
	private JMenuItem openInNewWindowItem;
	private JMenuItem closeItem;
	private JMenuItem closeAllItem;
	private JMenuItem closeOthersItem;
	private JMenuItem closeAllToRightItem;

	/**
	 * Classic menu bar; initialize installs it only when there is no ribbon or the platform is
	 * Mac.
	 */
	protected JMenuBar menuBar = null;

	protected JMenu fileMenu = null;
	protected JMenu editMenu = null;
	private JMenuItem undoItem;
	private JMenuItem redoItem;
	/**
	 * Document and page tool buttons taken from the first view's navigation toolbar in
	 * buildPanels; both stay null in ribbon mode and are hidden when placed.
	 */
	protected AbstractButton documentToolButton;
	protected AbstractButton pageToolButton;
	protected JMenu commentsMenu = null;
	private JCheckBoxMenuItem showCommentsListItem = null;
	private JCheckBoxMenuItem hideAllCommentsItem = null;
	private JMenuItem openItem = null;
	private JMenuItem saveItem, saveAsItem;
	private JMenuItem closeFileItem = null;
	private JMenuItem documentPropertiesItem = null;
	private JMenuItem closeAllFilesItem = null;
	private JMenuItem exitItem = null;
	protected JMenu helpMenu = null;
	protected JMenuItem aboutItem = null;
	private JMenuItem checkUpdatesItem = null;
	private JMenuItem printItem = null;
	private JMenu buyNowMenu = null;
	private JMenuItem buyNowItem = null;

	private JMenuItem preferencesItem;

	private JMenu toolbarsMenu = null;
	private JMenuItem toolbarsCustomizeItem, toolbarsResetItem;
	private JMenuItem searchTextItem, advancedSearchItem;

	private ToolbarButton saveButton, saveAsButton;
	private JMenuItem revertItem;

	private JCheckBoxMenuItem highlightFieldsItem = null;

	// View menu
	protected JMenu panelsMenu = null;
	/**
	 * Check items for the side panels; panelsMenu puts all of them except commentsItem into one
	 * ButtonGroup, so at most one of those six is checked at a time.
	 */
	private JCheckBoxMenuItem bookmarksItem, pagesItem, attachmentsItem, commentsItem, signaturesItem, destinationsItem,
	layersItem;
	private JMenu rulersGridsMenu, zoomMenu;
	private JCheckBoxMenuItem showRulersItem, showGridItem;
	private JSeparator viewSeparator;
	private JMenu rotateViewMenu;
	private JMenuItem clockwiseItem, counterclockwiseItem;
	private JMenuItem actualSizeItem, fitToWidthItem, fitToPageItem;
	private JMenu zoomToMenu;
	private JMenuItem nextPageItem, previousPageItem;
	private JCheckBoxMenuItem invertColorsItem;
	private JMenu navigationMenu;
	private JMenuItem firstPageItem, lastPageItem, previousViewItem, nextViewItem;
	/**
	 * First and last page buttons of the first view, captured by buildPanels for firstNavButtonGet
	 * and lastNavButtonGet; null until buildPanels runs.
	 */
	protected AbstractButton firstNavButton, lastNavButton;
	/**
	 * Group holding the six page-layout check items; syncPageLayoutSelection selects one of them
	 * from the view's page layout code.
	 */
	protected ViewButtonGroup viewButtonGroup;
	private JMenu tileMenu = null;
	private JCheckBoxMenuItem singlePageContinuousItem, singlePageItem, facingPageItem, facingPageContinuousItem,
	pageModeCoverItem, pageModeCoverContinuousItem;
	private JMenu selectTextMenu;
	private JMenuItem selectTextCursorItem, selectTextRectItem, selectAllItem, deselectAllItem, dragScrollItem;
	protected JMenu viewMenu;
	protected JMenu formsMenu = null;
	private JMenuItem resetFieldsItem = null;
	private JMenuItem minimizeItem;
	private JMenu windowMenu;
	private JMenuItem cascadeItem;
	private JMenuItem horizontallyItem, verticallyItem, minimizeAllItem;
	private JMenuItem viewerItem;
	private JButton printButton;
	private ToolbarToggleButton fingerModeButton;
	private JCheckBoxMenuItem fingerModeItem;
	private JCheckBoxMenuItem panAndZoomItem;
	private JCheckBoxMenuItem zoomToolItem;
	private JCheckBoxMenuItem readModeItem;
	private JCheckBoxMenuItem readCurrentPageItem = null;
	private JMenu textCommentsMenu;
	private JMenuItem stickyNoteItem, textBoxItem, calloutItem, typewriterItem;
	private JMenu shapeCommentsMenu;
	private JMenuItem circleItem, squareItem, lineItem, arrowItem, polygonItem, cloudItem, polylineItem, pencilItem;
	private JMenuItem areaHighlighterItem;
	private JMenu textMarkupMenu;
	private JMenuItem highlightTextItem, crossOutItem, underlineItem, squigglyItem, replaceTextItem, insertTextItem;
	private JMenuItem deleteCommentsItem;
	private JMenuItem deleteCPCommentsItem;
	private JMenuItem anonymizeItem;
	private JMenu alignmentMenu;
	private DropDownButton shapeToolbar;
	private DropDownButton textCommentsToolbar;
	private DropDownButton textMarkupToolbar;
	private AlignmentDropDownButton alignmentToolbar;
	/**
	 * Items shown inside the toolbar drop-down buttons; they duplicate the Comments menu items
	 * because a Swing component can sit in only one container at a time.
	 */
	private JMenuItem circleToolItem, squareToolItem, lineToolItem, arrowToolItem, polygonToolItem, cloudToolItem,
	polylineToolItem, pencilToolItem;
	private JMenuItem textBoxToolItem, calloutToolItem, typewriterToolItem;
	private JMenuItem highlightToolItem, crossOutToolItem, underlineToolItem, areaHighlightToolItem, squigglyToolItem,
	replaceToolItem;
	/**
	 * Names given to the two separators inside the alignment drop-down; being public, code outside
	 * this class can match those separators by component name.
	 */
	public static final String alignSep1Name = "AlignSep1", alignSep2Name = "AlignSep2"; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Toolbar panels in build order; buildPanels gives each panel an index equal to its position
	 * in this vector, and the layout stores address panels by that index.
	 */
	protected Vector<ToolbarPanel> panels = new Vector<ToolbarPanel>();

	/**
	 * Read-mode flag; this class only stores it through setReadMode and reports it through
	 * isReadMode.
	 */
	private boolean readMode = false;

	/**
	 * Ribbon setup object, created in initialize only when a platform is given and it reports
	 * ribbon mode; whether it is null is the ribbon test used across the class.
	 */
	private RibbonSetup glassPanel;

	/**
	 * <p>Constructor for ViewerFrame.</p>
	 *
	 * @param platform a {@link com.solvalio.pdfStudio.gui.PlatformInfo} object.
	 * @param primaryPanelFactory a {@link ToolbarLayoutStore} object.
	 * @param secondaryPanelFactory a {@link ToolbarLayoutStore} object.
	 */
	public ViewerFrame(PlatformInfo platform, ToolbarLayoutStore primaryPanelFactory, ToolbarLayoutStore secondaryPanelFactory) {
		// The ribbon flag has to go to the superclass constructor before any field is set, so it
		// is computed from the parameter, with a null platform counting as no ribbon.
		super(platform != null && platform.isRibbon());
		this.app = platform;
		this.primaryPanelFactory = primaryPanelFactory;
		this.secondaryPanelFactory = secondaryPanelFactory;

		// Runs only after the three fields are stored, because initialize reads app and
		// contentPanelGet reads both layout stores.
		initialize();
	}

	/** {@inheritDoc} */
	@Override
	protected JRootPane createRootPane() {
		// Custom root pane that intercepts key bindings before the normal lookup; the frame's
		// fields are read only when a binding is processed, not when the pane is created.
		JRootPane jRootPane = new JRootPane() {
			@Override
			protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
				// A space whose source is a text component is reported as handled without running
				// any root-pane binding, so window-wide space bindings do not fire while the user
				// types in a field.
				if (e.getSource() instanceof JTextComponent && ks.getKeyCode() == KeyEvent.VK_SPACE) {
					return true;
				}
				// Without a ribbon, Ctrl+S while the Save item is disabled clicks the Save As
				// button instead; returning false reports the binding as not consumed. The getters
				// create the item and button if they do not exist yet.
				if (glassPanel == null && !saveMenuItem().isEnabled() && ks == KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK)) {
					saveAsButtonGet().doClick();
					return false;
				}
				// Every other stroke, and Ctrl+S while Save is enabled, goes through the normal
				// JRootPane binding lookup.
				return super.processKeyBinding(ks, e, condition, pressed);
			}
		};
		jRootPane.setOpaque(true);
		return jRootPane;
	}

	/**
	 * <p>initialize.</p>
	 */
	protected void initialize() {
		// Ribbon mode is decided first, because contentPanelGet and viewMenuGet, both reached
		// below, branch on glassPanel.
		glassPanel = app != null && app.isRibbon() ? new RibbonSetup(this) : null;

		// Outside Mac the window gets the application icon at 16, 32 and 48 pixels, letting the
		// platform choose the closest size; on Mac the icon list is cleared.
		if (!Platform.isMac()) {
			Vector<Image> iconImages = new Vector<Image>();
			iconImages.add(new AppIcon(16).getImage());
			iconImages.add(new AppIcon(32).getImage());
			iconImages.add(new AppIcon(48).getImage());
			setIconImages(iconImages);
		} else {
			setIconImages(null);
		}

		// The Swing menu bar is installed when there is no ribbon; on Mac it is installed even
		// with a ribbon.
		if (glassPanel == null || Platform.isMac()) {
			setJMenuBar(menuBarGet());
		}
		// The window's close button does nothing by itself; closing the frame has to be done by a
		// window listener.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// Building the content panel here also creates the first document view and, with tabs
		// enabled, the tab pane.
		add(contentPanelGet());
	}

	/**
	 * <p>glassPanelGet.</p>
	 *
	 * @return a {@link com.solvalio.pdfStudio.gui.ribbon.RibbonSetup} object.
	 */
	public RibbonSetup glassPanelGet() {
		return glassPanel;
	}

	/**
	 * <p>currentComponent.</p>
	 *
	 * @return a {@link java.awt.Component} object.
	 */
	public Component currentComponent() {
		// createTabbedPane is called for its side effect too: it creates the tab pane on first use
		// when tabs are enabled. With tabs disabled or no platform it returns null and the bare
		// document view is used.
		return createTabbedPane() == null ? documentView() : currentTabbedPane();
	}

	/**
	 * <p>hasTabs.</p>
	 *
	 * @return a boolean.
	 */
	public boolean hasTabs() {
		// True only when a tab pane exists and the preference is still on; turning the preference
		// off after startup makes this false although the pane remains in place.
		if (tabbedPane != null && app.getPreferences().isTabbedDocuments()) {
			return true;
		}
		return false;
	}

	/**
	 * <p>tabPopupMenu.</p>
	 *
	 * @return a {@link javax.swing.JPopupMenu} object.
	 */
	public JPopupMenu tabPopupMenu() {
		// Built once from the item getters, so callers can configure the same item instances
		// before or after this menu exists.
		if (tabMenu == null) {
			tabMenu = new JPopupMenu();
			tabMenu.add(openInNewWindowMenuItem());
			tabMenu.add(new JPopupMenu.Separator());
			tabMenu.add(closeMenuItem());
			tabMenu.add(closeAllMenuItem());
			tabMenu.add(closeOthersMenuItem());
			tabMenu.add(closeAllToRightMenuItem());

		}
		return tabMenu;
	}

	/**
	 * <p>openInNewWindowMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem openInNewWindowMenuItem() {
		if (openInNewWindowItem == null) {
			openInNewWindowItem = new CommandMenuItem(Messages.MessageLookup.get("OpenInNewWindow")); //$NON-NLS-1$
		}
		return openInNewWindowItem;
	}

	/**
	 * <p>closeMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem closeMenuItem() {
		if (closeItem == null) {
			// Same Close label as closeFileMenuItem but a separate item, without an icon, used
			// only in the tab menu.
			closeItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Close")); //$NON-NLS-1$
		}
		return closeItem;
	}

	/**
	 * <p>closeAllMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem closeAllMenuItem() {
		if (closeAllItem == null) {
			closeAllItem = new CommandMenuItem(Messages.MessageLookup.get("CloseAll")); //$NON-NLS-1$
		}
		return closeAllItem;
	}

	/**
	 * <p>closeOthersMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem closeOthersMenuItem() {
		if (closeOthersItem == null) {
			closeOthersItem = new CommandMenuItem(Messages.MessageLookup.get("CloseOthers")); //$NON-NLS-1$
		}
		return closeOthersItem;
	}

	/**
	 * <p>closeAllToRightMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem closeAllToRightMenuItem() {
		if (closeAllToRightItem == null) {
			closeAllToRightItem = new CommandMenuItem(Messages.MessageLookup.get("CloseAllToRight")); //$NON-NLS-1$
		}
		return closeAllToRightItem;
	}

	/**
	 * <p>currentTabbedPane.</p>
	 *
	 * @return a {@link com.jidesoft.swing.JideTabbedPane} object.
	 */
	public JideTabbedPane currentTabbedPane() {
		return tabbedPane;
	}

	/**
	 * <p>createTabbedPane.</p>
	 *
	 * @return a {@link com.jidesoft.swing.JideTabbedPane} object.
	 */
	protected JideTabbedPane createTabbedPane() {
		// Returns null without creating anything when there is no platform or the tabbed-documents
		// preference is off; callers treat that null as single-view mode.
		if (app == null || !app.getPreferences().isTabbedDocuments()) {
			return null;
		}

		if (tabbedPane == null) {
			tabbedPane = new JideTabbedPane();
			tabbedPane.setTabInsets(new Insets(0, 12, 0, 12));
			// Tab font is 10% larger than the pane's default, e.g. 12 pt becomes 13.2 pt, and the
			// selected tab uses the same font.
			Font font = tabbedPane.getFont().deriveFont(tabbedPane.getFont().getSize() * 1.1f);
			tabbedPane.setFont(font);
			tabbedPane.setSelectedTabFont(font);
			tabbedPane.setDragOverDisabled(true);

			// The bold active tab is skipped under the GTK look and feel.
			if (!LookAndFeelUtil.isGtk()) {
				tabbedPane.setBoldActiveTab(true);
			}

			// With a single document the tab strip is hidden, so one open file looks like the
			// untabbed layout; tabs appear from the second view on.
			tabbedPane.setHideOneTab(true);
			tabbedPane.setRightClickSelect(true);
			tabbedPane.setTabLayoutPolicy(JideTabbedPane.SCROLL_TAB_LAYOUT);
			tabbedPane.setShowCloseButtonOnTab(true);
			tabbedPane.setShowCloseButtonOnSelectedTab(true);
			// Mac gets no content border insets; other platforms keep a 1-pixel top inset.
			if (Platform.isMac()) {
				tabbedPane.setContentBorderInsets(new Insets(0, 0, 0, 0));
			} else {
				tabbedPane.setContentBorderInsets(new Insets(1, 0, 0, 0));
			}

			// The existing first view becomes tab 0, so the pane always starts with one tab
			// holding the view documentView created.
			tabbedPane.addTab("", documentView()); //$NON-NLS-1$

			// Attached after the first tab is added, so that initial selection does not run
			// onTabChanged; later selection changes, including those made by addNewView and
			// selectView, do.
			tabbedPane.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					onTabChanged();
				}

			});
		}

		return tabbedPane;
	}

	/**
	 * <p>onTabChanged.</p>
	 */
	protected void onTabChanged() {
		// Runs while currentView still names the previously shown view: an inline editor active in
		// the overlay is stopped first. The root pane's glass pane must be an OverlayGlassPane for
		// this cast.
		InlineEditor uce = ((OverlayGlassPane) documentView().getRootPane().getGlassPane()).getActiveEditor();
		if (uce != null) {
			uce.stopEditing();
		}

		// A selected zoom tool on the old view is turned off by clicking its button, which runs
		// the button's own handlers rather than only changing its selected state.
		if (documentView().getZoomToolbar().zoomToolButton().isSelected()) {
			documentView().getZoomToolbar().zoomToolButton().doClick();
		}

		// Only here does the frame switch to the selected tab's view; every tab component must be
		// a DocumentView for the cast.
		currentView = (DocumentView) tabbedPane.getSelectedComponent();
		// The shared controller is activated for the new view; without a ribbon the view is also
		// registered with ViewSupport.
		ViewSupport.getController(currentView).activate(currentView);

		if (glassPanel == null) {
			ViewSupport.registerView(currentView);
		}

		// The rest refreshes frame-wide state for the new view in order: focus on the view, active
		// frame, action states, then the per-view check marks shown in shared menus.
		currentView.grabFocus();

		app.setActiveFrame(this);

		app.updateActions();

		syncPageLayoutSelection();

		// Hide All Comments is checked when the view is not showing comments; the view must also
		// be a ViewerPane for the invert-colors read.
		hideAllCommentsMenuItem().setSelected(!currentView.isShowComments());
		invertColorsMenuItem().setSelected(((ViewerPane) currentView).isInvertColors());

		// Focus is finally requested on the content pane, after grabFocus on the view above.
		currentView.getRootPane().getContentPane().requestFocus();
	}

	/**
	 * <p>getViews.</p>
	 *
	 * @return a {@link java.util.Vector} object.
	 */
	public Vector<DocumentView> getViews() {
		// Returns a new vector on each call, in tab order, so callers can change it without
		// touching the tabs; in single-view mode it holds exactly one view.
		Vector<DocumentView> panes = new Vector<DocumentView>();

		if (currentTabbedPane() != null) {
			for (int i = 0; i < currentTabbedPane().getTabCount(); i++) {
				panes.add((DocumentView) currentTabbedPane().getComponentAt(i));
			}
		} else {
			panes.add(documentView());
		}

		return panes;
	}
	/**
	 * <p>selectView.</p>
	 *
	 * @param view a {@link com.solvalio.view.DocumentView} object.
	 */
	public void selectView(DocumentView view) {
		// Does nothing in single-view mode; with tabs, selecting a different view fires
		// onTabChanged, and a view that is not in the pane makes the tab pane throw
		// IllegalArgumentException.
		if (currentTabbedPane() != null) {
			currentTabbedPane().setSelectedComponent(view);
		}
	}

	/**
	 * <p>containsView.</p>
	 *
	 * @param v a {@link com.solvalio.view.DocumentView} object.
	 * @return a boolean.
	 */
	public boolean containsView(DocumentView v) {
		// Compares by identity in both modes: indexOfComponent matches the component instance, and
		// the single-view branch uses ==.
		if (currentTabbedPane() != null) {
			if (currentTabbedPane().indexOfComponent(v) != -1) {
				return true;
			}
		} else {
			if (documentView() == v) {
				return true;
			}
		}

		return false;
	}

	/**
	 * <p>viewCount.</p>
	 *
	 * @return a int.
	 */
	public int viewCount() {
		// Single-view mode always counts one view, since documentView always supplies one.
		return currentTabbedPane() != null ? currentTabbedPane().getTabCount() : 1;
	}

	/**
	 * <p>closeView.</p>
	 *
	 * @param view a {@link com.solvalio.view.DocumentView} object.
	 */
	public void closeView(DocumentView view) {
		// Does nothing without tabs. The view must be in the pane: indexOfComponent returns -1
		// otherwise, and removing tab -1 throws.
		if (currentTabbedPane() != null) {
			removeViewAt(currentTabbedPane().indexOfComponent(view));
		}
	}

	/**
	 * <p>closeCurrentView.</p>
	 */
	public void closeCurrentView() {
		// getSelectedIndex returns -1 when no tab is selected, an index that removeTabAt rejects.
		if (currentTabbedPane() != null) {
			removeViewAt(currentTabbedPane().getSelectedIndex());
		}
	}

	private void removeViewAt(int index) {
		if (currentTabbedPane() != null) {
			currentTabbedPane().removeTabAt(index);
		}
	}

	/**
	 * <p>addNewView.</p>
	 *
	 * @return a {@link com.solvalio.view.DocumentView} object.
	 */
	public DocumentView addNewView() {
		// Must be called only in tab mode, as it uses currentTabbedPane directly. The view is
		// created while currentView still names the old view, so configureView copies that view's
		// controller; selecting the last tab then runs onTabChanged, which makes the new view
		// current. Example: with two tabs the new view lands at index 2 and is selected.
		DocumentView newView = createDocumentView();

		currentTabbedPane().addTab("", newView); //$NON-NLS-1$
		currentTabbedPane().setSelectedIndex(currentTabbedPane().getTabCount() - 1);

		return newView;
	}

	/**
	 * <p>contentPanelGet.</p>
	 *
	 * @return a {@link javax.swing.JPanel} object.
	 */
	public JPanel contentPanelGet() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			// The document area, either the tab pane or the bare view, goes in the center slot;
			// toolbar panels take the constraints their stored positions give.
			contentPanel.setLayout(new ToolbarLayout(contentPanel, 1));
			// currentComponent is what creates the first view and the tab pane when this runs
			// during initialize.
			contentPanel.add(currentComponent(), BorderLayout.CENTER);

			// Toolbar panels are built only without a ribbon.
			if (glassPanel == null) {
				buildPanels();

				// With no primary store the panels are built but never added, so the window shows
				// only the document area.
				if (primaryPanelFactory == null) {
					return contentPanel;
				}

				// Each store is probed with the highest panel index, 13 for the fourteen panels
				// buildPanels makes; if that lookup throws anything, the store is reset to its
				// defaults before it is used for placement.
				try {
					primaryPanelFactory.getPosition(panels.size() - 1);
				} catch (Throwable ex) {
					primaryPanelFactory.resetDefaults();
				}

				try {
					secondaryPanelFactory.getPosition(panels.size() - 1);
				} catch (Throwable ex) {
					secondaryPanelFactory.resetDefaults();
				}

				// Panels are added in the order the active store's comparator gives, each with the
				// constraint of its stored position, and the position is also recorded on the
				// panel so panelModels can report it.
				Vector<ToolbarPanel> sortedPanels = sortedPanels();

				for (ToolbarPanel panel : sortedPanels) {
					// app.isSecondaryLayout picks the store that supplies positions, the same
					// choice sortedPanels made when sorting.
					ToolbarPosition defaultPosition = (app.isSecondaryLayout() ? secondaryPanelFactory : primaryPanelFactory)
							.getPosition(panel.getIndex());
					contentPanel.add(panel, defaultPosition.constraint);
					panel.setPosition(defaultPosition);
				}

				// Lays the panels out at once instead of waiting for the next validation pass.
				contentPanel.doLayout();
			} else {
				// In ribbon mode no panels are built; the view's alignment toolbar is requested
				// here and the result is not kept.
				documentView().getAlignmentToolbar();
			}
		}
		return contentPanel;
	}

	/**
	 * Creates fourteen toolbar panels with indices 0 to 13 in a fixed order, filled mostly with
	 * buttons owned by the first view's toolbars. Adding a button to a panel moves it out of its
	 * previous container, so those buttons appear only in these panels. The layout stores look
	 * panels up by index, so inserting a panel shifts every later index.
	 */
	protected void buildPanels() {
		ToolbarPanel filePanel;
		ToolbarPanel alignmentPanel;
		ToolbarPanel navPanel;
		ToolbarPanel rotationPanel;
		ToolbarPanel zoomPanel;
		ToolbarPanel standardPanel;
		ToolbarPanel textCommentsPanel;
		ToolbarPanel shapeCommentsPanel;
		ToolbarPanel pageFitPanel;
		ToolbarPanel textMarkupPanel;
		ToolbarPanel appearancePanel;
		ToolbarPanel fingerModePanel;
		ToolbarPanel documentPanel;
		ToolbarPanel textPropertiesPanel;

		// i advances once per panel, so each panel's index equals its place in panels.
		int i = 0;

		filePanel = new ToolbarPanel(i++);
		filePanel.setName(PdfLabels.LabelResources.getString("File")); //$NON-NLS-1$
		filePanel.add(openButtonGet());
		filePanel.add(saveButtonGet());
		filePanel.add(saveAsButtonGet());
		filePanel.add(printButtonGet());
		panels.add(filePanel);

		navPanel = new ToolbarPanel(i++);
		navPanel.setName(Messages.MessageLookup.get("Navigation")); //$NON-NLS-1$

		// Buttons come from documentView() at build time, that is from the first view; buildPanels
		// never adds the toolbar buttons of views created later.
		navPanel.add(documentView().getNavigationToolbar().firstPageButton());
		navPanel.add(documentView().getNavigationToolbar().previousPageButton());
		navPanel.add(documentView().getNavigationToolbar().nextPageButton());
		navPanel.add(documentView().getNavigationToolbar().lastPageButton());
		navPanel.add(documentView().getNavigationToolbar().previousViewButton());
		navPanel.add(documentView().getNavigationToolbar().nextViewButton());

		// The only place these two fields are set.
		firstNavButton = documentView().getNavigationToolbar().firstPageButton();
		lastNavButton = documentView().getNavigationToolbar().lastPageButton();

		panels.add(navPanel);

		pageFitPanel = new ToolbarPanel(i++);
		pageFitPanel.setName(Messages.MessageLookup.get("PageFit")); //$NON-NLS-1$
		pageFitPanel.add(documentView().getNavigationToolbar().actualSizeButton());
		pageFitPanel.add(documentView().getNavigationToolbar().fitWidthButton());
		pageFitPanel.add(documentView().getNavigationToolbar().fitPageButton());
		panels.add(pageFitPanel);

		rotationPanel = new ToolbarPanel(i++);
		rotationPanel.setName(ViewerLabels.UiStrings.getString("Rotation")); //$NON-NLS-1$
		rotationPanel.add(documentView().getNavigationToolbar().rotateClockwiseButton());
		rotationPanel.add(documentView().getNavigationToolbar().rotateCounterclockwiseButton());
		panels.add(rotationPanel);

		zoomPanel = new ToolbarPanel(i++);
		zoomPanel.setName(ViewerLabels.UiStrings.getString("Zoom")); //$NON-NLS-1$

		zoomPanel.add(documentView().getNavigationToolbar().zoomOutButton());
		zoomPanel.add(documentView().getNavigationToolbar().zoomInButton());
		zoomPanel.add(documentView().getNavigationToolbar().zoomToButton());
		zoomPanel.add(documentView().getZoomToolbar().panAndZoomButton());
		zoomPanel.add(documentView().getZoomToolbar().zoomToolButton());

		panels.add(zoomPanel);

		// The document and page tool buttons are placed but hidden, and kept in fields for
		// documentToolButtonGet and pageToolButtonGet.
		documentPanel = new ToolbarPanel(i++);
		documentPanel.setName(PdfLabels.LabelResources.getString("Document")); //$NON-NLS-1$
		documentPanel.add(documentView().getNavigationToolbar().documentToolButton());
		documentView().getNavigationToolbar().documentToolButton().setVisible(false);
		documentPanel.add(documentView().getNavigationToolbar().pageToolButton());
		documentView().getNavigationToolbar().pageToolButton().setVisible(false);

		pageToolButton = documentView().getNavigationToolbar().pageToolButton();
		documentToolButton = documentView().getNavigationToolbar().documentToolButton();

		panels.add(documentPanel);

		standardPanel = new ToolbarPanel(i++);
		standardPanel.setName(PdfLabels.LabelResources.getString("Standard")); //$NON-NLS-1$
		standardPanel.add(documentView().getStandardToolbar().handToolButton());
		standardPanel.add(documentView().getStandardToolbar().selectTextToolButton());
		standardPanel.add(documentView().getStandardToolbar().snapshotToolButton());
		standardPanel.add(documentView().getNavigationToolbar().searchButton());
		panels.add(standardPanel);

		// The text comments, shape, markup and alignment panels are drop-down panels: the
		// individual tool buttons plus one drop-down button holding item copies of the same tools,
		// whose default tool name matches that drop-down's tooltip. Only the text comments panel
		// is marked non-collapsible.
		textCommentsPanel = new DropDownToolbarPanel(i++);
		textCommentsPanel.setName(Messages.MessageLookup.get("TextComments")); //$NON-NLS-1$
		textCommentsPanel.add(documentView().getCommentToolbar().textBoxButton());
		textCommentsPanel.add(documentView().getCommentToolbar().calloutButton());
		textCommentsPanel.add(documentView().getCommentToolbar().stickyNoteButton());
		textCommentsPanel.add(documentView().getCommentToolbar().typewriterButton());
		textCommentsPanel.add(textCommentsToolbarGet());
		((DropDownToolbarPanel) textCommentsPanel).setDropDownButton(textCommentsToolbarGet());
		((DropDownToolbarPanel) textCommentsPanel).setDefaultToolName(PdfLabels.LabelResources.getString("TextBox")); //$NON-NLS-1$
		((DropDownToolbarPanel) textCommentsPanel).setCollapsible(false);
		panels.add(textCommentsPanel);

		shapeCommentsPanel = new DropDownToolbarPanel(i++);
		shapeCommentsPanel.setName(Messages.MessageLookup.get("ShapeComments")); //$NON-NLS-1$
		shapeCommentsPanel.add(documentView().getCommentToolbar().circleButton());
		shapeCommentsPanel.add(documentView().getCommentToolbar().arrowButton());
		shapeCommentsPanel.add(documentView().getCommentToolbar().lineButton());
		shapeCommentsPanel.add(documentView().getCommentToolbar().squareButton());
		shapeCommentsPanel.add(documentView().getCommentToolbar().pencilButton());
		shapeCommentsPanel.add(documentView().getCommentToolbar().polygonButton());
		shapeCommentsPanel.add(documentView().getCommentToolbar().cloudButton());
		shapeCommentsPanel.add(documentView().getCommentToolbar().polylineButton());
		shapeCommentsPanel.add(shapeToolbarGet());
		((DropDownToolbarPanel) shapeCommentsPanel).setDropDownButton(shapeToolbarGet());
		((DropDownToolbarPanel) shapeCommentsPanel).setDefaultToolName(PdfLabels.LabelResources.getString("Square")); //$NON-NLS-1$
		((DropDownToolbarPanel) shapeCommentsPanel).setCollapsible(true);

		panels.add(shapeCommentsPanel);

		textMarkupPanel = new DropDownToolbarPanel(i++);
		textMarkupPanel.setName(ViewerLabels.UiStrings.getString("TextMarkup")); //$NON-NLS-1$
		textMarkupPanel.add(documentView().getCommentToolbar().highlightButton());
		textMarkupPanel.add(documentView().getCommentToolbar().crossOutButton());
		textMarkupPanel.add(documentView().getCommentToolbar().underlineButton());
		textMarkupPanel.add(documentView().getCommentToolbar().squigglyButton());
		textMarkupPanel.add(documentView().getCommentToolbar().replaceTextButton());
		textMarkupPanel.add(documentView().getCommentToolbar().insertTextButton());
		textMarkupPanel.add(documentView().getCommentToolbar().areaHighlightButton());
		textMarkupPanel.add(textMarkupToolbarGet());
		((DropDownToolbarPanel) textMarkupPanel).setDropDownButton(textMarkupToolbarGet());
		((DropDownToolbarPanel) textMarkupPanel).setDefaultToolName(PdfLabels.LabelResources.getString("HighlightText")); //$NON-NLS-1$
		((DropDownToolbarPanel) textMarkupPanel).setCollapsible(true);
		panels.add(textMarkupPanel);

		alignmentPanel = new DropDownToolbarPanel(i++);
		alignmentPanel.setName(ViewerLabels.UiStrings.getString("Alignment")); //$NON-NLS-1$
		alignmentPanel.add(documentView().getAlignmentToolbar().alignLeftButton());
		alignmentPanel.add(documentView().getAlignmentToolbar().alignCenterButton());
		alignmentPanel.add(documentView().getAlignmentToolbar().alignRightButton());
		alignmentPanel.add(documentView().getAlignmentToolbar().alignTopButton());
		alignmentPanel.add(documentView().getAlignmentToolbar().alignMiddleButton());
		alignmentPanel.add(documentView().getAlignmentToolbar().alignBottomButton());
		alignmentPanel.add(documentView().getAlignmentToolbar().distributeHorizontallyButton());
		alignmentPanel.add(documentView().getAlignmentToolbar().distributeVerticallyButton());
		alignmentPanel.add(documentView().getAlignmentToolbar().alignWidthButton());
		alignmentPanel.add(documentView().getAlignmentToolbar().alignHeightButton());
		alignmentPanel.add(documentView().getAlignmentToolbar().alignBothButton());
		alignmentPanel.add(alignmentToolbarGet());
		((DropDownToolbarPanel)alignmentPanel).setDropDownButton(alignmentToolbarGet());
		((DropDownToolbarPanel)alignmentPanel).setDefaultToolName(PdfLabels.LabelResources.getString("Left")); //$NON-NLS-1$
		((DropDownToolbarPanel)alignmentPanel).setCollapsible(true);
		panels.add(alignmentPanel);

		appearancePanel = new ToolbarPanel(i++);
		// When the appearance panel gets a new parent, its toolbar is flagged floating if the
		// fill-color button now sits in a window other than this frame, and not floating when it
		// is back in this frame or in no window at all.
		appearancePanel.addHierarchyListener(new HierarchyListener() {
			@Override
			public void hierarchyChanged(HierarchyEvent e) {
				if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) {
					Window w = SwingUtilities.windowForComponent(documentView().getAppearanceToolbar().fillColorButton());
					// true when the toolbar sits in a window other than this frame
					boolean bEnable = ViewerFrame.this != w && w != null;

					documentView().getAppearanceToolbar().setFloating(bEnable);
				}
			}
		});
		// The name joins the Properties label and the Appearance label with " - ".
		appearancePanel.setName(ViewerLabels.UiStrings.getString("Properties") + " - " + ViewerLabels.UiStrings.getString("Appearance")); //$NON-NLS-1$ //$NON-NLS-2$
		appearancePanel.add(documentView().getAppearanceToolbar().borderColorButton());
		appearancePanel.add(documentView().getAppearanceToolbar().fillColorButton());
		appearancePanel.add(documentView().getAppearanceToolbar().lineWidthCombo());
		appearancePanel.add(documentView().getAppearanceToolbar().opacityCombo());

		panels.add(appearancePanel);

		textPropertiesPanel = new ToolbarPanel(i++);
		// Same parent-change rule as the appearance panel, tested on the font-color button.
		textPropertiesPanel.addHierarchyListener(new HierarchyListener() {
			@Override
			public void hierarchyChanged(HierarchyEvent e) {
				if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) {
					Window w = SwingUtilities.windowForComponent(documentView().getTextPropertiesToolbar().fontColorButton());
					// true when the toolbar sits in a window other than this frame
					boolean bEnable = ViewerFrame.this != w && w != null;

					documentView().getTextPropertiesToolbar().setFloating(bEnable);
				}
			}
		});

		textPropertiesPanel.setName(ViewerLabels.UiStrings.getString("Properties") + " - " + PdfLabels.LabelResources.getString("Text")); //$NON-NLS-1$ //$NON-NLS-2$
		textPropertiesPanel.add(documentView().getTextPropertiesToolbar().fontCombo());
		textPropertiesPanel.add(documentView().getTextPropertiesToolbar().fontSizeCombo());
		textPropertiesPanel.add(documentView().getTextPropertiesToolbar().fontColorButton());
		textPropertiesPanel.add(documentView().getTextPropertiesToolbar().boldButton());
		textPropertiesPanel.add(documentView().getTextPropertiesToolbar().italicButton());
		textPropertiesPanel.add(documentView().getTextPropertiesToolbar().underlineButton());
		textPropertiesPanel.add(documentView().getTextPropertiesToolbar().strikeoutButton());
		textPropertiesPanel.add(documentView().getTextPropertiesToolbar().alignmentButton());
		panels.add(textPropertiesPanel);

		// Last panel, index 13, the index contentPanelGet probes the layout stores with.
		fingerModePanel = new ToolbarPanel(i++);
		fingerModePanel.setName(Messages.MessageLookup.get("FingerMode")); //$NON-NLS-1$
		fingerModePanel.add(fingerModeButtonGet());
		panels.add(fingerModePanel);
	}

	/**
	 * <p>sortedPanels.</p>
	 *
	 * @return a {@link java.util.Vector} object.
	 */
	public Vector<ToolbarPanel> sortedPanels() {
		// Sorts a shallow copy, so panels keeps build order while the result follows the active
		// store's order; the cast from clone is unchecked, and the copy holds the same
		// ToolbarPanel elements.
		Vector<ToolbarPanel> clone = (Vector<ToolbarPanel>) panels.clone();
		Collections.sort(clone, new ToolbarPanelComparator(app.isSecondaryLayout() ? secondaryPanelFactory : primaryPanelFactory));

		return clone;
	}

	/**
	 * <p>getPanelFactory.</p>
	 *
	 * @param secondary a boolean.
	 * @return a {@link ToolbarLayoutStore} object.
	 */
	public ToolbarLayoutStore getPanelFactory(boolean secondary) {
		return secondary ? secondaryPanelFactory : primaryPanelFactory;
	}

	/**
	 * <p>panelList.</p>
	 *
	 * @return a {@link java.util.Vector} object.
	 */
	public Vector<ToolbarPanel> panelList() {
		// Returns the live vector, not a copy, so changes made by callers alter the frame's own
		// panel list.
		return panels;
	}

	/**
	 * <p>panelModels.</p>
	 *
	 * @return a {@link java.util.Vector} object.
	 */
	public Vector<ToolbarPosition> panelModels() {
		// Positions in build (index) order, each being the value last recorded on the panel by
		// setPosition.
		Vector<ToolbarPosition> models = new Vector<ToolbarPosition>();

		for (ToolbarPanel panel : panels) {
			models.add(panel.getPosition());
		}

		return models;
	}

	/**
	 * <p>documentView.</p>
	 *
	 * @return a {@link com.solvalio.view.DocumentView} object.
	 */
	public DocumentView documentView() {
		// Creates the first view on first call; afterwards returns whichever view is current,
		// which onTabChanged replaces.
		if (currentView == null) {
			currentView = createDocumentView();
		}
		return currentView;
	}

	/**
	 * <p>createDocumentView.</p>
	 *
	 * @return a {@link com.solvalio.view.DocumentView} object.
	 */
	protected DocumentView createDocumentView() {
		// The platform is cast to ViewerApp, so this frame expects its platform object to be one;
		// configureView runs before the view is placed anywhere.
		ViewerDocumentView newView = new ViewerDocumentView((ViewerApp) app, this);
		configureView(newView);
		return newView;
	}

	/**
	 * <p>configureView.</p>
	 *
	 * @param newView a {@link com.solvalio.view.DocumentView} object.
	 */
	protected void configureView(DocumentView newView) {
		// Initial bounds at offset 10,10 with size 715 x 530.
		newView.setBounds(new Rectangle(10, 10, 715, 530));
		newView.setBorder(null);
		// Invert colors starts from the preference; without a platform the view keeps its own
		// default.
		if (app != null) {
			newView.setInvertColors(app.getPreferences().isInvertColors());
		}

		// Detaches the navigation, comment and standard toolbars from the view, whose buttons the
		// frame shows in its own panels instead. Each toolbar must have a parent here, since
		// getParent() returning null would make the call throw.
		newView.getNavigationToolbar().getParent().remove(newView.getNavigationToolbar());
		newView.getCommentToolbar().getParent().remove(newView.getCommentToolbar());
		newView.getStandardToolbar().getParent().remove(newView.getStandardToolbar());

		// The platform object must also implement DocumentHost for this cast.
		newView.setHost((DocumentHost) app);

		// Views after the first share the current view's controller and, without a ribbon, copy
		// its alignment toolbar. For the very first view currentView is still null here, because
		// documentView assigns it only after createDocumentView returns.
		if (currentView != null) {
			ViewSupport.setController(newView, ViewSupport.getController(currentView));

			if (glassPanel == null) {
				ViewSupport.copyAlignmentToolbar(newView, currentView.getAlignmentToolbar());
			}
		}

	}

	/**
	 * <p>currentPdf.</p>
	 *
	 * @return a {@link com.solvalio.pdf.gui.DocumentHandle} object.
	 */
	public DocumentHandle currentPdf() {
		// Both document accessors read the current view, which must be a ViewerPane.
		return ((ViewerPane) documentView()).getDocumentHandle();
	}

	/**
	 * <p>currentDocument.</p>
	 *
	 * @return a {@link com.solvalio.pdf.gui.PdfDocument} object.
	 */
	public PdfDocument currentDocument() {
		return ((ViewerPane) documentView()).getDocument();
	}

	/**
	 * <p>menuBarGet.</p>
	 *
	 * @return a {@link javax.swing.JMenuBar} object.
	 */
	protected JMenuBar menuBarGet() {
		// Menus are added left to right in this order; the buy-now menu comes last and starts
		// hidden.
		if (menuBar == null) {
			menuBar = new JMenuBar();

			menuBar.add(fileMenuGet());
			menuBar.add(editMenuGet());
			menuBar.add(viewMenuGet());
			menuBar.add(commentsMenuGet());
			menuBar.add(formsMenuGet());
			menuBar.add(windowMenuGet());
			menuBar.add(helpMenuGet());
			menuBar.add(buyNowMenuGet());

		}
		return menuBar;
	}

	/**
	 * <p>buyNowMenuGet.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	public JMenu buyNowMenuGet() {
		if (buyNowMenu == null) {
			// Label is the translated text plus "!", in red; buyNowMenuItem uses the same label
			// and colour.
			buyNowMenu = new JMenu(Messages.MessageLookup.get("BuyNow") + "!"); //$NON-NLS-1$ //$NON-NLS-2$
			buyNowMenu.setForeground(Color.red);
			// Its item is added only on Mac and Linux, so on other systems the menu is empty; it
			// stays hidden until something else makes it visible.
			if (Platform.isMac() || Platform.isLinux()) {
				buyNowMenu.add(buyNowMenuItem());
			}
			buyNowMenu.setVisible(false);
		}
		return buyNowMenu;
	}

	/**
	 * <p>buyNowMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem buyNowMenuItem() {
		if (buyNowItem == null) {
			buyNowItem = new CommandMenuItem(Messages.MessageLookup.get("BuyNow") + "!"); //$NON-NLS-1$ //$NON-NLS-2$
			buyNowItem.setForeground(Color.red);
		}
		return buyNowItem;
	}

	/**
	 * <p>editMenuGet.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	public JMenu editMenuGet() {
		if (editMenu == null) {
			editMenu = new JMenu(ViewerLabels.UiStrings.getString("Edit")); //$NON-NLS-1$
			editMenu.add(undoMenuItem());
			editMenu.add(redoMenuItem());

			editMenu.addSeparator();

			editMenu.add(searchTextMenuItem());
			editMenu.add(advancedSearchMenuItem());

			editMenu.addSeparator();

			editMenu.add(selectTextMenuItem());
			editMenu.add(dragScrollMenuItem());

			// Preferences, with its separator, is added only outside Mac.
			if (!Platform.isMac()) {
				editMenu.addSeparator();
				editMenu.add(preferencesMenuItem());
			}
		}
		return editMenu;
	}

	/**
	 * <p>viewMenuGet.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	public JMenu viewMenuGet() {
		if (viewMenu == null) {
			viewMenu = new JMenu(ViewerLabels.UiStrings.getString("View")); //$NON-NLS-1$
			viewMenu.add(panelsMenu());
			// Without a ribbon the View menu gets the Toolbars submenu with customize and reset;
			// with a ribbon it gets only the customize item.
			viewMenu.add((glassPanel == null) ? toolbarsMenuGet() : toolbarsCustomizeMenuItem());
			viewMenu.addSeparator();
			viewMenu.add(readModeMenuItem());
			viewMenu.add(fingerModeMenuItem());
			viewMenu.addSeparator();
			viewMenu.add(rulersGridsMenu());
			// Unlike the other View menu separators this one is kept in a field and can be fetched
			// through viewSeparatorItem.
			viewMenu.add(viewSeparatorItem());
			viewMenu.add(rotateViewMenuGet());

			viewMenu.add(zoomMenuGet());
			viewMenu.add(pageLayoutMenu());
			viewMenu.addSeparator();
			viewMenu.add(navigationMenu());
			viewMenu.addSeparator();
			viewMenu.add(invertColorsMenuItem());
		}
		return viewMenu;
	}

	/**
	 * <p>panelsMenu.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	public JMenu panelsMenu() {
		if (panelsMenu == null) {
			panelsMenu = new JMenu(Messages.MessageLookup.get("Panels")); //$NON-NLS-1$
			panelsMenu.setIcon(new PanelsIcon(CursorIcons.scaleByDpi(16)));
			panelsMenu.add(attachmentsMenuItem());
			panelsMenu.add(bookmarksMenuItem());
			panelsMenu.add(destinationsMenuItem());
			panelsMenu.add(layersMenuItem());
			panelsMenu.add(pagesMenuItem());
			panelsMenu.add(signaturesMenuItem());
			panelsMenu.addSeparator();
			panelsMenu.add(commentsMenuItem());

			// The six panel items share a ButtonGroup, so checking one clears the others;
			// Comments, below the separator, is outside the group and checked on its own.
			ButtonGroup bg = new ButtonGroup();
			bg.add(attachmentsMenuItem());
			bg.add(bookmarksMenuItem());
			bg.add(destinationsMenuItem());
			bg.add(layersMenuItem());
			bg.add(pagesMenuItem());
			bg.add(signaturesMenuItem());
		}
		return panelsMenu;
	}

	/** Menu with page layout modes to be added to View menu */
	private JMenu viewMenuPageLayout;

	/**
	 * <p>pageLayoutMenu.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	protected JMenu pageLayoutMenu() {
		// Items are listed single, single continuous, facing, facing continuous, cover, cover
		// continuous; syncPageLayoutSelection maps them to the codes 1, 0, 2, 3, 4 and 5.
		if (viewMenuPageLayout == null) {
			viewMenuPageLayout = new JMenu(PdfLabels.LabelResources.getString("PageLayout")); //$NON-NLS-1$
			viewMenuPageLayout.add(singlePageMenuItem());
			viewMenuPageLayout.add(singlePageContinuousMenuItem());
			viewMenuPageLayout.add(facingPageMenuItem());
			viewMenuPageLayout.add(facingPageContinuousMenuItem());
			viewMenuPageLayout.add(pageModeCoverMenuItem());
			viewMenuPageLayout.add(pageModeCoverContinuousMenuItem());
		}
		return viewMenuPageLayout;
	}

	/**
	 * <p>syncPageLayoutSelection.</p>
	 */
	public void syncPageLayoutSelection() {
		// Maps the view's page layout code to a check item: 0 single continuous, 1 single, 2
		// facing, 3 facing continuous, 4 cover, 5 cover continuous. Any other code leaves the
		// check marks as they are. Example: a view reporting 3 checks the facing-continuous item.
		switch (documentView().getPageLayout()) {
		case 0:
			singlePageContinuousMenuItem().setSelected(true);
			break;
		case 1:
			singlePageMenuItem().setSelected(true);
			break;
		case 2:
			facingPageMenuItem().setSelected(true);
			break;
		case 3:
			facingPageContinuousMenuItem().setSelected(true);
			break;
		case 4:
			pageModeCoverMenuItem().setSelected(true);
			break;
		case 5:
			pageModeCoverContinuousMenuItem().setSelected(true);
			break;
		default:
			break;
		}

		// Also copies the view's field highlighting into the Forms menu check item.
		highlightFieldsMenuItem().setSelected(documentView().isHighlightFields());
	}

	/**
	 * <p>rulersGridsMenu.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	public JMenu rulersGridsMenu() {
		if (rulersGridsMenu == null) {
			rulersGridsMenu = new JMenu(Messages.MessageLookup.get("RulersGrids")); //$NON-NLS-1$
			// Both are check items that start unchecked; this class never reads their state.
			rulersGridsMenu.add(showRulersMenuItem());
			rulersGridsMenu.add(showGridMenuItem());
		}
		return rulersGridsMenu;
	}

	/**
	 * <p>viewSeparatorItem.</p>
	 *
	 * @return a {@link javax.swing.JSeparator} object.
	 */
	public JSeparator viewSeparatorItem() {
		if (viewSeparator == null) {
			viewSeparator = new JPopupMenu.Separator();
		}
		return viewSeparator;
	}

	/**
	 * <p>showRulersMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem showRulersMenuItem() {
		if (showRulersItem == null) {
			showRulersItem = new JCheckBoxMenuItem(Messages.MessageLookup.get("ShowRulers"), new ViewIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return showRulersItem;
	}

	/**
	 * <p>showGridMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem showGridMenuItem() {
		if (showGridItem == null) {
			showGridItem = new JCheckBoxMenuItem(Messages.MessageLookup.get("ShowGrid"), new GridIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return showGridItem;
	}

	/**
	 * <p>selectTextMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	public JMenu selectTextMenuItem() {
		// Despite its name this returns a submenu, placed in the Edit menu, holding the two
		// select-text modes and select/deselect all.
		if (selectTextMenu == null) {
			selectTextMenu = new JMenu(PdfLabels.LabelResources.getString("SelectText")); //$NON-NLS-1$
			selectTextMenu.setIcon(new SelectTextIcon(CursorIcons.scaleByDpi(16)));
			selectTextMenu.add(selectTextCursorMenuItem());
			selectTextMenu.add(selectTextRectMenuItem());
			selectTextMenu.addSeparator();
			selectTextMenu.add(selectAllMenuItem());
			selectTextMenu.add(deselectAllMenuItem());
		}
		return selectTextMenu;
	}

	/**
	 * <p>selectTextCursorMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem selectTextCursorMenuItem() {
		if (selectTextCursorItem == null) {
			// The label joins the select-text label with a parenthesised mode word; the rectangle
			// item below follows the same pattern.
			selectTextCursorItem = new CommandMenuItem(PdfLabels.LabelResources.getString("SelectText") + " (" + Messages.MessageLookup.get("Cursor") + ")"); //$NON-NLS-1$ //$NON-NLS-2$

		}
		return selectTextCursorItem;
	}

	/**
	 * <p>selectTextRectMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem selectTextRectMenuItem() {
		if (selectTextRectItem == null) {
			selectTextRectItem = new CommandMenuItem(
					PdfLabels.LabelResources.getString("SelectText") + " (" + Messages.MessageLookup.get("Rectangle") + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return selectTextRectItem;
	}

	/**
	 * <p>selectAllMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem selectAllMenuItem() {
		if (selectAllItem == null) {
			selectAllItem = new CommandMenuItem(Messages.MessageLookup.get("SelectAll")); //$NON-NLS-1$
		}
		return selectAllItem;
	}

	/**
	 * <p>deselectAllMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem deselectAllMenuItem() {
		if (deselectAllItem == null) {
			deselectAllItem = new CommandMenuItem(Messages.MessageLookup.get("DeselectAll")); //$NON-NLS-1$
		}
		return deselectAllItem;
	}

	/**
	 * <p>dragScrollMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem dragScrollMenuItem() {
		if (dragScrollItem == null) {
			dragScrollItem = new CommandMenuItem(PdfLabels.LabelResources.getString("DragScrollPage"), new DragScrollIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return dragScrollItem;
	}

	/**
	 * <p>nextPageMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem nextPageMenuItem() {
		if (nextPageItem == null) {
			// Page navigation items use a 24-pixel base icon scaled for DPI, where most menu items
			// use 16.
			nextPageItem = new CommandMenuItem(PdfLabels.LabelResources.getString("NextPage"), new NextPageIcon(CursorIcons.scaleByDpi(24))); //$NON-NLS-1$
		}
		return nextPageItem;
	}

	/**
	 * <p>previousPageMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem previousPageMenuItem() {
		if (previousPageItem == null) {
			previousPageItem = new CommandMenuItem(PdfLabels.LabelResources.getString("PreviousPage"), new PreviousPageIcon(CursorIcons.scaleByDpi(24))); //$NON-NLS-1$
		}
		return previousPageItem;
	}

	/**
	 * <p>navigationMenu.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	public JMenu navigationMenu() {
		if (navigationMenu == null) {
			navigationMenu = new JMenu(Messages.MessageLookup.get("Navigation")); //$NON-NLS-1$
			navigationMenu.setIcon(new NextPageIcon(CursorIcons.scaleByDpi(24)));
			navigationMenu.add(firstPageMenuItem());
			navigationMenu.add(previousPageMenuItem());
			navigationMenu.add(nextPageMenuItem());
			navigationMenu.add(lastPageMenuItem());
			navigationMenu.addSeparator();
			navigationMenu.add(previousViewMenuItem());
			navigationMenu.add(nextViewMenuItem());
		}
		return navigationMenu;
	}

	/**
	 * <p>firstPageMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem firstPageMenuItem() {
		if (firstPageItem == null) {
			firstPageItem = new CommandMenuItem(PdfLabels.LabelResources.getString("FirstPage"), new FirstPageIcon(CursorIcons.scaleByDpi(24))); //$NON-NLS-1$
		}
		return firstPageItem;
	}

	/**
	 * <p>lastPageMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem lastPageMenuItem() {
		if (lastPageItem == null) {
			lastPageItem = new CommandMenuItem(PdfLabels.LabelResources.getString("LastPage"), new LastPageIcon(CursorIcons.scaleByDpi(24))); //$NON-NLS-1$
		}
		return lastPageItem;
	}

	/**
	 * <p>firstNavButtonGet.</p>
	 *
	 * @return a {@link javax.swing.AbstractButton} object.
	 */
	public AbstractButton firstNavButtonGet() {
		// Null until buildPanels has run, so always null in ribbon mode.
		return firstNavButton;
	}

	/**
	 * <p>lastNavButtonGet.</p>
	 *
	 * @return a {@link javax.swing.AbstractButton} object.
	 */
	public AbstractButton lastNavButtonGet() {
		return lastNavButton;
	}

	/**
	 * <p>previousViewMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem previousViewMenuItem() {
		if (previousViewItem == null) {
			previousViewItem = new CommandMenuItem(PdfLabels.LabelResources.getString("PreviousView"), new PreviousViewIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
			// Starts disabled; nothing in this class enables it.
			previousViewItem.setEnabled(false);
		}
		return previousViewItem;
	}

	/**
	 * <p>nextViewMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem nextViewMenuItem() {
		if (nextViewItem == null) {
			nextViewItem = new CommandMenuItem(PdfLabels.LabelResources.getString("NextView"), new NextViewIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
			// Starts disabled like the previous-view item.
			nextViewItem.setEnabled(false);
		}
		return nextViewItem;
	}

	/**
	 * <p>getViewButtonGroup.</p>
	 *
	 * @return a {@link com.solvalio.pdfStudio.controls.ViewButtonGroup} object.
	 */
	public ViewButtonGroup getViewButtonGroup() {
		// Created on first request by whichever page-layout item getter runs first.
		if (viewButtonGroup == null) {
			viewButtonGroup = new ViewButtonGroup();
		}
		return viewButtonGroup;
	}

	/**
	 * <p>singlePageContinuousMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem singlePageContinuousMenuItem() {
		if (singlePageContinuousItem == null) {
			singlePageContinuousItem = new JCheckBoxMenuItem(Messages.MessageLookup.get("SinglePageContinuous"), //$NON-NLS-1$
					new LayoutIcon(CursorIcons.scaleByDpi(16)));

			// This item becomes the group's initial selection when it is created; the other layout
			// items join the group unselected.
			getViewButtonGroup().add(singlePageContinuousItem);
			getViewButtonGroup().setSelected(singlePageContinuousItem.getModel(), true);
		}
		return singlePageContinuousItem;
	}

	/**
	 * <p>singlePageMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem singlePageMenuItem() {
		if (singlePageItem == null) {
			singlePageItem = new JCheckBoxMenuItem(Messages.MessageLookup.get("SinglePage"), new SinglePageIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
			getViewButtonGroup().add(singlePageItem);
		}
		return singlePageItem;
	}

	/**
	 * <p>facingPageMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem facingPageMenuItem() {
		if (facingPageItem == null) {
			facingPageItem = new JCheckBoxMenuItem(Messages.MessageLookup.get("FacingPage"), new FacingPageIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
			getViewButtonGroup().add(facingPageItem);
		}
		return facingPageItem;
	}

	/**
	 * <p>facingPageContinuousMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem facingPageContinuousMenuItem() {
		if (facingPageContinuousItem == null) {
			facingPageContinuousItem = new JCheckBoxMenuItem(Messages.MessageLookup.get("FacingPageContinuous"), //$NON-NLS-1$
					new FacingContinuousIcon(CursorIcons.scaleByDpi(16)));
			getViewButtonGroup().add(facingPageContinuousItem);
		}
		return facingPageContinuousItem;
	}

	/**
	 * <p>pageModeCoverMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem pageModeCoverMenuItem() {
		if (pageModeCoverItem == null) {
			pageModeCoverItem = new JCheckBoxMenuItem(Messages.MessageLookup.get("PageModeCover"), new FacingPageIcon(CursorIcons.scaleByDpi(16), true)); //$NON-NLS-1$
			getViewButtonGroup().add(pageModeCoverItem);
		}
		return pageModeCoverItem;
	}

	/**
	 * <p>pageModeCoverContinuousMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem pageModeCoverContinuousMenuItem() {
		if (pageModeCoverContinuousItem == null) {
			pageModeCoverContinuousItem = new JCheckBoxMenuItem(Messages.MessageLookup.get("PageModeCoverContinuous"), //$NON-NLS-1$
					new FacingContinuousIcon(CursorIcons.scaleByDpi(16), true));
			getViewButtonGroup().add(pageModeCoverContinuousItem);
		}
		return pageModeCoverContinuousItem;
	}

	/**
	 * <p>zoomMenuGet.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	public JMenu zoomMenuGet() {
		if (zoomMenu == null) {
			zoomMenu = new JMenu(ViewerLabels.UiStrings.getString("Zoom")); //$NON-NLS-1$
			zoomMenu.setIcon(new ZoomIcon(CursorIcons.scaleByDpi(16)));
			zoomMenu.add(actualSizeMenuItem());
			zoomMenu.add(fitToWidthMenuItem());
			zoomMenu.add(fitToPageMenuItem());
			// The fixed zoom levels live in the nested Zoom To submenu.
			zoomMenu.add(zoomToMenuGet());
		}
		return zoomMenu;
	}

	/**
	 * <p>actualSizeMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem actualSizeMenuItem() {
		if (actualSizeItem == null) {
			actualSizeItem = new CommandMenuItem(PdfLabels.LabelResources.getString("ActualSize"), new ActualSizeIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return actualSizeItem;
	}

	/**
	 * <p>fitToWidthMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem fitToWidthMenuItem() {
		if (fitToWidthItem == null) {
			fitToWidthItem = new CommandMenuItem(PdfLabels.LabelResources.getString("FitToWidth"), new FitWidthIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return fitToWidthItem;
	}

	/**
	 * <p>fitToPageMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem fitToPageMenuItem() {
		if (fitToPageItem == null) {
			fitToPageItem = new CommandMenuItem(PdfLabels.LabelResources.getString("FitToPage"), new FitPageIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return fitToPageItem;
	}

	/**
	 * <p>zoomToMenuGet.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	public JMenu zoomToMenuGet() {
		if (zoomToMenu == null) {
			zoomToMenu = new JMenu(PdfLabels.LabelResources.getString("ZoomTo")); //$NON-NLS-1$

			// Thirteen fixed labels from 6400% down to 10%; each becomes a CommandMenuItem whose
			// text is the label, and no listener is attached here.
			String[] zooms = new String[] { "6400%", "3200%", "1600%", "800%", "400%", "200%", "150%", "125%", "100%", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
					"75%", "50%", "25%", "10%" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			for (int i = 0; i < zooms.length; i++) {
				JMenuItem zoomToItem = new CommandMenuItem(zooms[i]);
				zoomToMenu.add(zoomToItem);
			}
		}
		return zoomToMenu;
	}

	/**
	 * <p>invertColorsMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem invertColorsMenuItem() {
		if (invertColorsItem == null) {
			invertColorsItem = new JCheckBoxMenuItem(Messages.MessageLookup.get("InvertColors"), //$NON-NLS-1$
					new InvertColorsIcon(CursorIcons.scaleByDpi(16)));
			// The initial check follows the preference; without a platform the item starts
			// unchecked.
			if (app != null) {
				invertColorsItem.setSelected(app.getPreferences().isInvertColors());
			}
		}
		return invertColorsItem;
	}

	/**
	 * <p>bookmarksMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem bookmarksMenuItem() {
		if (bookmarksItem == null) {
			bookmarksItem = new JCheckBoxMenuItem(PdfLabels.LabelResources.getString("Bookmarks"), //$NON-NLS-1$
					new BookmarksIcon(false, CursorIcons.scaleByDpi(16)));
		}
		return bookmarksItem;
	}

	/**
	 * <p>pagesMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem pagesMenuItem() {
		if (pagesItem == null) {
			pagesItem = new JCheckBoxMenuItem(PdfLabels.LabelResources.getString("Pages"), //$NON-NLS-1$
					new PagesIcon(CursorIcons.scaleByDpi(16)));
		}
		return pagesItem;
	}

	/**
	 * <p>attachmentsMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem attachmentsMenuItem() {
		if (attachmentsItem == null) {
			attachmentsItem = new JCheckBoxMenuItem(PdfLabels.LabelResources.getString("Attachments"), //$NON-NLS-1$
					new AttachmentsIcon(CursorIcons.scaleByDpi(16)));
		}
		return attachmentsItem;
	}

	/**
	 * <p>commentsMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem commentsMenuItem() {
		if (commentsItem == null) {
			commentsItem = new JCheckBoxMenuItem(PdfLabels.LabelResources.getString("Comments"), //$NON-NLS-1$
					new CommentsIcon(CursorIcons.scaleByDpi(16)));
		}
		return commentsItem;
	}

	/**
	 * <p>layersMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem layersMenuItem() {
		if (layersItem == null) {
			layersItem = new JCheckBoxMenuItem(PdfLabels.LabelResources.getString("Layers"), //$NON-NLS-1$
					new LayersIcon(CursorIcons.scaleByDpi(16), false));
		}
		return layersItem;
	}

	/**
	 * <p>signaturesMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem signaturesMenuItem() {
		if (signaturesItem == null) {
			signaturesItem = new JCheckBoxMenuItem(PdfLabels.LabelResources.getString("Signatures"), //$NON-NLS-1$
					new SignaturesIcon(CursorIcons.scaleByDpi(16), false));
		}
		return signaturesItem;
	}

	/**
	 * <p>destinationsMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem destinationsMenuItem() {
		if (destinationsItem == null) {
			destinationsItem = new JCheckBoxMenuItem(PdfLabels.LabelResources.getString("Destinations"), //$NON-NLS-1$
					new DestinationsIcon(CursorIcons.scaleByDpi(16), false));
		}
		return destinationsItem;
	}

	/**
	 * <p>fileMenuGet.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	public JMenu fileMenuGet() {
		if (fileMenu == null) {
			fileMenu = new JMenu(PdfLabels.LabelResources.getString("File")); //$NON-NLS-1$
			fileMenu.setMnemonic(KeyEvent.VK_F);
			fileMenu.add(openMenuItem());
			// The recent-files menu is not added here; setRecentMenuVisible inserts it right after
			// this item.
			fileMenu.add(openFromUrlMenuItem());
			fileMenu.addSeparator();
			fileMenu.add(saveMenuItem());
			fileMenu.add(saveAsMenuItem());
			fileMenu.addSeparator();
			fileMenu.add(closeFileMenuItem());
			fileMenu.add(closeAllFilesMenuItem());
			fileMenu.add(revertMenuItem());

			fileMenu.addSeparator();
			fileMenu.add(docuSignMenuGet());

			fileMenu.addSeparator();
			fileMenu.add(documentPropertiesMenuItem());

			fileMenu.addSeparator();
			fileMenu.add(printMenuItem());

			// Exit, with its separator, is added only outside Mac.
			if (!Platform.isMac()) {

				fileMenu.addSeparator();
				fileMenu.add(exitMenuItem());
			}

			// While the Save button is disabled, each press, release and click on the File menu
			// title asks the current view, which must be a ViewerDocumentView, to check for
			// modifications, so one click can run the check three times; the argument is always
			// false.
			fileMenu.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (!saveButtonGet().isEnabled()) {
						((ViewerDocumentView) documentView()).checkModified(false);
					}
				}

				@Override
				public void mousePressed(MouseEvent e) {
					if (!saveButtonGet().isEnabled()) {
						((ViewerDocumentView) documentView()).checkModified(false);
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					if (!saveButtonGet().isEnabled()) {
						((ViewerDocumentView) documentView()).checkModified(false);

					}
				}
			});

		}
		return fileMenu;
	}

	/**
	 * <p>openMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem openMenuItem() {
		if (openItem == null) {
			openItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Open"), new OpenIcon(CursorIcons.scaleByDpi(16)));
		}
		return openItem;
	}

	private RecentFilesMenu openRecentMenu;

	/**
	 * <p>openRecentMenuGet.</p>
	 *
	 * @return a {@link com.solvalio.pdfStudio.controls.RecentFilesMenu} object.
	 */
	public RecentFilesMenu openRecentMenuGet() {
		if (openRecentMenu == null) {
			openRecentMenu = new RecentFilesMenu();
			// The frame is stored on the menu as a client property under FRAME_KEY.
			openRecentMenu.putClientProperty(ClientProperties.FRAME_KEY, this);
			openRecentMenu.setText(Messages.MessageLookup.get("OpenRecent"));
		}
		return openRecentMenu;
	}

	/**
	 * <p>saveMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem saveMenuItem() {
		if (saveItem == null) {
			saveItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Save"), new SaveIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
			// Save starts disabled; the root pane's Ctrl+S handling tests this item's enabled
			// state.
			saveItem.setEnabled(false);
		}
		return saveItem;
	}

	/**
	 * <p>saveAsMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem saveAsMenuItem() {
		if (saveAsItem == null) {
			// The label gets a trailing ellipsis; unlike Save it has no icon and starts enabled.
			saveAsItem = new CommandMenuItem(PdfLabels.LabelResources.getString("SaveAs") + "..."); //$NON-NLS-1$ //$NON-NLS-2$

		}
		return saveAsItem;
	}

	/**
	 * <p>revertMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem revertMenuItem() {
		if (revertItem == null) {
			revertItem = new CommandMenuItem(ViewerLabels.UiStrings.getString("Revert")); //$NON-NLS-1$
			revertItem.setMnemonic(KeyEvent.VK_R);
		}
		return revertItem;
	}

	/**
	 * <p>closeFileMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem closeFileMenuItem() {
		if (closeFileItem == null) {
			closeFileItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Close"), new CloseIcon(CursorIcons.scaleByDpi(16)));
		}
		return closeFileItem;
	}

	/**
	 * <p>preferencesMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem preferencesMenuItem() {
		if (preferencesItem == null) {
			preferencesItem = new CommandMenuItem(Messages.MessageLookup.get("Preferences"), new PreferencesIcon(CursorIcons.scaleByDpi(16)));
		}
		return preferencesItem;
	}

	/**
	 * Popup with its own customize and reset items, separate instances from toolbarsCustomizeItem
	 * and toolbarsResetItem, which the View menu may already hold.
	 */
	private JPopupMenu toolbarPopupMenu;
	private JMenuItem customizeToolbarsItem;
	private JMenuItem resetToolbarsItem;

	/**
	 * <p>toolbarPopupMenu.</p>
	 *
	 * @return a {@link javax.swing.JPopupMenu} object.
	 */
	public JPopupMenu toolbarPopupMenu() {
		if (toolbarPopupMenu == null) {
			toolbarPopupMenu = new JPopupMenu();
			toolbarPopupMenu.add(customizeToolbarsMenuItem());
			toolbarPopupMenu.add(resetToolbarsMenuItem());
		}
		return toolbarPopupMenu;
	}

	/**
	 * <p>customizeToolbarsMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem customizeToolbarsMenuItem() {
		if (customizeToolbarsItem == null) {
			customizeToolbarsItem = new CommandMenuItem(Messages.MessageLookup.get("CustomizeToolbars"));
		}
		return customizeToolbarsItem;
	}

	/**
	 * <p>resetToolbarsMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem resetToolbarsMenuItem() {
		if (resetToolbarsItem == null) {
			resetToolbarsItem = new CommandMenuItem(Messages.MessageLookup.get("ResetToolbars"));
		}
		return resetToolbarsItem;
	}

	/**
	 * <p>toolbarsMenuGet.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	public JMenu toolbarsMenuGet() {
		// Used in the View menu only without a ribbon; in ribbon mode toolbarsCustomizeMenuItem
		// goes into the View menu directly.
		if (toolbarsMenu == null) {
			toolbarsMenu = new JMenu(Messages.MessageLookup.get("Toolbars"));
			toolbarsMenu.add(toolbarsCustomizeMenuItem());
			toolbarsMenu.add(toolbarsResetMenuItem());
		}
		return toolbarsMenu;
	}

	/**
	 * <p>toolbarsCustomizeMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem toolbarsCustomizeMenuItem() {
		if (toolbarsCustomizeItem == null) {
			toolbarsCustomizeItem = new CommandMenuItem(Messages.MessageLookup.get("CustomizeToolbars"));
		}
		return toolbarsCustomizeItem;
	}

	/**
	 * <p>toolbarsResetMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem toolbarsResetMenuItem() {
		if (toolbarsResetItem == null) {
			toolbarsResetItem = new CommandMenuItem(Messages.MessageLookup.get("ResetToolbars"));
		}
		return toolbarsResetItem;
	}

	/**
	 * <p>closeAllFilesMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem closeAllFilesMenuItem() {
		if (closeAllFilesItem == null) {
			// Same Close All label as the tab menu item but a separate instance, placed in the
			// File menu.
			closeAllFilesItem = new CommandMenuItem(Messages.MessageLookup.get("CloseAll"));
		}
		return closeAllFilesItem;
	}

	/**
	 * <p>exitMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem exitMenuItem() {
		if (exitItem == null) {
			exitItem = new CommandMenuItem(Messages.MessageLookup.get("Exit"), new ExitIcon(CursorIcons
					.scaleByDpi(16)));
			exitItem.setMnemonic(KeyEvent.VK_X);
		}
		return exitItem;
	}

	/**
	 * <p>helpMenuGet.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	protected JMenu helpMenuGet() {
		if (helpMenu == null) {
			helpMenu = new JMenu(ViewerLabels.UiStrings.getString("Help"));

			// Check for Updates is added when there is no platform or the build is not bundled,
			// and Platform.isMacAppStore() is false.
			if ((app == null || !PlatformInfo.isBundled()) && !Platform.isMacAppStore()) {
				helpMenu.add(checkUpdatesMenuItem());
			}

			// Outside Mac, About is added, with a separator before it only for non-bundled builds.
			// Example: a bundled build outside Mac with a platform object gets a Help menu holding
			// only About.
			if (!Platform.isMac()) {
				if (!PlatformInfo.isBundled()) {
					helpMenu.addSeparator();
				}
				helpMenu.add(aboutMenuItem());
			}
		}
		return helpMenu;
	}

	/**
	 * <p>aboutMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem aboutMenuItem() {
		if (aboutItem == null) {
			aboutItem = new CommandMenuItem(Messages.MessageLookup.get("AboutPDFStudioViewer"), new AppIcon(CursorIcons.scaleByDpi(16)));
			aboutItem.setMnemonic(KeyEvent.VK_A);
		}
		return aboutItem;
	}

	/**
	 * <p>checkUpdatesMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem checkUpdatesMenuItem() {
		if (checkUpdatesItem == null) {
			checkUpdatesItem = new CommandMenuItem(Messages.MessageLookup.get("CheckForUpdatesMenuLabel"));
		}
		return checkUpdatesItem;
	}

	/**
	 * <p>viewerCommentsListMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem viewerCommentsListMenuItem() {
		if (showCommentsListItem == null) {
			showCommentsListItem = new JCheckBoxMenuItem(Messages.MessageLookup.get("ViewCommentsList"));
		}
		return showCommentsListItem;
	}

	/**
	 * <p>hideAllCommentsMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem hideAllCommentsMenuItem() {
		if (hideAllCommentsItem == null) {
			// onTabChanged sets its check to the opposite of the current view's show-comments
			// state.
			hideAllCommentsItem = new JCheckBoxMenuItem(ViewerLabels.UiStrings.getString("HideAllComments"));
		}
		return hideAllCommentsItem;
	}

	/**
	 * <p>formsMenuGet.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	protected JMenu formsMenuGet() {
		if (formsMenu == null) {
			formsMenu = new JMenu(Messages.MessageLookup.get("Forms"));
			formsMenu.add(resetFieldsMenuItem());
			formsMenu.add(highlightFieldsMenuItem());
		}
		return formsMenu;
	}

	/**
	 * <p>resetFieldsMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem resetFieldsMenuItem() {
		if (resetFieldsItem == null) {
			resetFieldsItem = new CommandMenuItem(Messages.MessageLookup.get("ResetFields"));
		}
		return resetFieldsItem;
	}

	/**
	 * <p>printMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem printMenuItem() {
		if (printItem == null) {
			printItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Print"), new PrintIcon(CursorIcons.scaleByDpi(16)));
		}
		return printItem;
	}

	/**
	 * <p>documentToolButtonGet.</p>
	 *
	 * @return a {@link javax.swing.AbstractButton} object.
	 */
	public AbstractButton documentToolButtonGet() {
		// Null in ribbon mode, because only buildPanels sets it; the same holds for
		// pageToolButtonGet.
		return documentToolButton;
	}

	/**
	 * <p>pageToolButtonGet.</p>
	 *
	 * @return a {@link javax.swing.AbstractButton} object.
	 */
	public AbstractButton pageToolButtonGet() {
		return pageToolButton;
	}

	/**
	 * <p>undoMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem undoMenuItem() {
		if (undoItem == null) {
			undoItem = new CommandMenuItem(ViewerLabels.UiStrings.getString("Undo"), new UndoIcon(CursorIcons.scaleByDpi(16)));
		}
		return undoItem;
	}

	/**
	 * <p>redoMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem redoMenuItem() {
		if (redoItem == null) {
			redoItem = new CommandMenuItem(ViewerLabels.UiStrings.getString("Redo"), new RedoIcon(CursorIcons.scaleByDpi(16)));
		}
		return redoItem;
	}

	/**
	 * <p>searchTextMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem searchTextMenuItem() {
		if (searchTextItem == null) {
			searchTextItem = new CommandMenuItem(PdfLabels.LabelResources.getString("SearchText"), new SearchIcon(CursorIcons.scaleByDpi(16)));
		}
		return searchTextItem;
	}

	/**
	 * <p>advancedSearchMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem advancedSearchMenuItem() {
		if (advancedSearchItem == null) {
			advancedSearchItem = new CommandMenuItem(PdfLabels.LabelResources.getString("AdvancedSearch"), new BinocularsIcon(CursorIcons.scaleByDpi(16)));
		}
		return advancedSearchItem;
	}

	/**
	 * <p>commentsMenuGet.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	public JMenu commentsMenuGet() {
		if (commentsMenu == null) {
			commentsMenu = new JMenu(PdfLabels.LabelResources.getString("Comments")); //$NON-NLS-1$
			commentsMenu.add(textCommentsMenu());
			commentsMenu.add(shapeCommentsMenu());
			commentsMenu.add(textMarkupMenuGet());
			commentsMenu.addSeparator();
			commentsMenu.add(alignmentMenuGet());
			commentsMenu.addSeparator();
			commentsMenu.add(deleteCPCommentsMenuItem());
			commentsMenu.add(deleteCommentsMenuItem());
			commentsMenu.add(anonymizeMenuItem());
			commentsMenu.addSeparator();
			commentsMenu.add(viewerCommentsListMenuItem());
			commentsMenu.add(hideAllCommentsMenuItem());

		}
		return commentsMenu;
	}

	/**
	 * <p>textCommentsMenu.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	protected JMenu textCommentsMenu() {
		// These items are distinct from the ...ToolMenuItem instances in the drop-down buttons,
		// though their labels and icons match.
		if (textCommentsMenu == null) {
			textCommentsMenu = new JMenu(Messages.MessageLookup.get("TextComments")); //$NON-NLS-1$
			textCommentsMenu.setIcon(new TextBoxIcon(CursorIcons.scaleByDpi(16)));
			textCommentsMenu.add(textBoxMenuItem());
			textCommentsMenu.add(calloutMenuItem());
			textCommentsMenu.add(stickyNoteMenuItem());
			textCommentsMenu.add(typewriterMenuItem());

		}
		return textCommentsMenu;
	}

	/**
	 * <p>stickyNoteMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem stickyNoteMenuItem() {
		if (stickyNoteItem == null) {
			stickyNoteItem = new CommandMenuItem(PdfLabels.LabelResources.getString("StickyNote"), new StickyNoteIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return stickyNoteItem;
	}

	/**
	 * <p>textBoxMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem textBoxMenuItem() {
		if (textBoxItem == null) {
			textBoxItem = new CommandMenuItem(PdfLabels.LabelResources.getString("TextBox"), new TextBoxIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return textBoxItem;
	}

	/**
	 * <p>calloutMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem calloutMenuItem() {
		if (calloutItem == null) {
			calloutItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Callout"), new CalloutIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return calloutItem;
	}

	/**
	 * <p>typewriterMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem typewriterMenuItem() {
		if (typewriterItem == null) {
			typewriterItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Typewriter"), new TypewriterIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return typewriterItem;
	}

	/**
	 * <p>shapeCommentsMenu.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	protected JMenu shapeCommentsMenu() {
		if (shapeCommentsMenu == null) {
			shapeCommentsMenu = new JMenu(Messages.MessageLookup.get("ShapeComments")); //$NON-NLS-1$
			shapeCommentsMenu.setIcon(new CircleIcon(CursorIcons.scaleByDpi(16)));
			shapeCommentsMenu.add(circleMenuItem());
			shapeCommentsMenu.add(arrowMenuItem());
			shapeCommentsMenu.add(lineMenuItem());
			shapeCommentsMenu.add(squareMenuItem());
			shapeCommentsMenu.add(pencilMenuItem());
			shapeCommentsMenu.add(polygonMenuItem());
			shapeCommentsMenu.add(cloudMenuItem());
			shapeCommentsMenu.add(polylineMenuItem());
		}
		return shapeCommentsMenu;
	}

	/**
	 * <p>circleMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem circleMenuItem() {
		if (circleItem == null) {
			circleItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Circle"), new CircleIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return circleItem;
	}

	/**
	 * <p>squareMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem squareMenuItem() {
		if (squareItem == null) {
			squareItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Square"), new SquareIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return squareItem;
	}

	/**
	 * <p>lineMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem lineMenuItem() {
		if (lineItem == null) {
			lineItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Line"), new LineIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return lineItem;
	}

	/**
	 * <p>arrowMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem arrowMenuItem() {
		if (arrowItem == null) {
			arrowItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Arrow"), new ArrowIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return arrowItem;
	}

	/**
	 * <p>polygonMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem polygonMenuItem() {
		if (polygonItem == null) {
			polygonItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Polygon"), new PolygonIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return polygonItem;
	}

	/**
	 * <p>polylineMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem polylineMenuItem() {
		if (polylineItem == null) {
			polylineItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Polyline"), new PolylineIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return polylineItem;
	}

	/**
	 * <p>cloudMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem cloudMenuItem() {
		if (cloudItem == null) {
			cloudItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Cloud"), new CloudIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return cloudItem;
	}

	/**
	 * <p>pencilMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem pencilMenuItem() {
		if (pencilItem == null) {
			pencilItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Pencil"), new PencilIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return pencilItem;
	}

	/**
	 * <p>textMarkupMenuGet.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	public JMenu textMarkupMenuGet() {
		if (textMarkupMenu == null) {
			textMarkupMenu = new JMenu(ViewerLabels.UiStrings.getString("TextMarkup")); //$NON-NLS-1$
			textMarkupMenu.setIcon(new HighlightIcon(CursorIcons.scaleByDpi(16)));
			textMarkupMenu.add(highlightTextMenuItem());
			textMarkupMenu.add(crossOutMenuItem());
			textMarkupMenu.add(underlineMenuItem());
			textMarkupMenu.add(squigglyMenuItem());
			textMarkupMenu.add(replaceTextMenuItem());
			textMarkupMenu.add(insertTextMenuItem());
			textMarkupMenu.add(areaHighlighterMenuItem());
		}
		return textMarkupMenu;
	}

	/**
	 * <p>highlightTextMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem highlightTextMenuItem() {
		if (highlightTextItem == null) {
			highlightTextItem = new CommandMenuItem(PdfLabels.LabelResources.getString("HighlightText"), new HighlightIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return highlightTextItem;
	}


	/**
	 * <p>insertTextMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem insertTextMenuItem() {
		if (insertTextItem == null) {
			insertTextItem = new CommandMenuItem(PdfLabels.LabelResources.getString("InsertText"), new InsertTextIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return insertTextItem;
	}

	/**
	 * <p>replaceTextMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem replaceTextMenuItem() {
		if (replaceTextItem == null) {
			replaceTextItem = new CommandMenuItem(ViewerLabels.UiStrings.getString("ReplaceText"), new ReplaceTextIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return replaceTextItem;
	}

	/**
	 * <p>squigglyMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem squigglyMenuItem() {
		if (squigglyItem == null) {
			squigglyItem = new CommandMenuItem(PdfLabels.LabelResources.getString("SquigglyUnderlineText"), new SquigglyIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return squigglyItem;
	}

	/**
	 * <p>crossOutMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem crossOutMenuItem() {
		if (crossOutItem == null) {
			crossOutItem = new CommandMenuItem(PdfLabels.LabelResources.getString("CrossOutText"), new CrossOutIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return crossOutItem;
	}

	/**
	 * <p>underlineMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem underlineMenuItem() {
		if (underlineItem == null) {
			underlineItem = new CommandMenuItem(PdfLabels.LabelResources.getString("UnderlineText"), new UnderlineIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return underlineItem;
	}

	/**
	 * <p>areaHighlighterMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem areaHighlighterMenuItem() {
		if (areaHighlighterItem == null) {
			areaHighlighterItem = new CommandMenuItem(PdfLabels.LabelResources.getString("AreaHighlighter"), new AreaHighlightIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return areaHighlighterItem;
	}

	/**
	 * <p>alignmentMenuGet.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	public JMenu alignmentMenuGet() {
		// Every item here is created disabled and held only by this menu, with no field keeping
		// it, and this class never enables them; the alignment items kept in fields belong to the
		// drop-down built by alignmentToolbarGet.
		if (alignmentMenu == null) {
			alignmentMenu = new JMenu(ViewerLabels.UiStrings.getString("Alignment"));
			alignmentMenu.setIcon(new AlignLeftIcon(CursorIcons.scaleByDpi(16)));

			JMenuItem alignLeft = new CommandMenuItem(PdfLabels.LabelResources.getString("Left"), new AlignLeftIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
			alignLeft.setEnabled(false);
			alignmentMenu.add(alignLeft);

			JMenuItem alignCenter = new CommandMenuItem(ViewerLabels.UiStrings.getString("Center"), new AlignCenterIcon(CursorIcons.scaleByDpi(16)));
			alignCenter.setEnabled(false);
			alignmentMenu.add(alignCenter);

			JMenuItem alignRight = new CommandMenuItem(PdfLabels.LabelResources.getString("Right"), new AlignRightIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
			alignRight.setEnabled(false);
			alignmentMenu.add(alignRight);

			JMenuItem alignTop = new CommandMenuItem(ViewerLabels.UiStrings.getString("Top"), new AlignTopIcon(CursorIcons.scaleByDpi(16)));
			alignTop.setEnabled(false);
			alignmentMenu.add(alignTop);

			JMenuItem alignMiddle = new CommandMenuItem(ViewerLabels.UiStrings.getString("Middle"), new AlignMiddleIcon(CursorIcons.scaleByDpi(16)));
			alignMiddle.setEnabled(false);
			alignmentMenu.add(alignMiddle);

			JMenuItem alignBottom = new CommandMenuItem(ViewerLabels.UiStrings.getString("Bottom"), new AlignBottomIcon(CursorIcons.scaleByDpi(16)));
			alignBottom.setEnabled(false);
			alignmentMenu.add(alignBottom);

			alignmentMenu.addSeparator();

			JMenuItem distributeH = new CommandMenuItem(
					ViewerLabels.UiStrings.getString("Distribute") + " - " + ViewerLabels.UiStrings.getString("Horizontally"),
					new DistributeIcon(CursorIcons.scaleByDpi(16), false));
			distributeH.setEnabled(false);
			alignmentMenu.add(distributeH);

			JMenuItem distributeV = new CommandMenuItem(
					ViewerLabels.UiStrings.getString("Distribute") + " - " + ViewerLabels.UiStrings.getString("Vertically"),
					new DistributeIcon(CursorIcons.scaleByDpi(16), true));
			distributeV.setEnabled(false);
			alignmentMenu.add(distributeV);

			alignmentMenu.addSeparator();

			// The two center-in-page items have no icon and have no counterpart in the alignment
			// drop-down.
			JMenuItem centerH = new CommandMenuItem(
					PdfLabels.LabelResources.getString("CenterInPage") + " - " + ViewerLabels.UiStrings.getString("Horizontally"));
			centerH.setEnabled(false);
			alignmentMenu.add(centerH);

			JMenuItem centerV = new CommandMenuItem(PdfLabels.LabelResources.getString("CenterInPage") + " - " + ViewerLabels.UiStrings.getString("Vertically"));
			centerV.setEnabled(false);
			alignmentMenu.add(centerV);

			alignmentMenu.addSeparator();

			JMenuItem alignWidth = new CommandMenuItem(ViewerLabels.UiStrings.getString("AlignWidth"), new AlignWidthIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
			alignWidth.setEnabled(false);
			alignmentMenu.add(alignWidth);

			JMenuItem alignHeight = new CommandMenuItem(ViewerLabels.UiStrings.getString("AlignHeight"), new AlignHeightIcon(CursorIcons.scaleByDpi(16)));
			alignHeight.setEnabled(false);
			alignmentMenu.add(alignHeight);

			JMenuItem alignBoth = new CommandMenuItem(ViewerLabels.UiStrings.getString("AlignBoth"), new AlignBothIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
			alignBoth.setEnabled(false);
			alignmentMenu.add(alignBoth);
		}
		return alignmentMenu;
	}

	/**
	 * <p>anonymizeMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem anonymizeMenuItem() {
		if (anonymizeItem == null) {
			anonymizeItem = new CommandMenuItem(Messages.MessageLookup.get("Anonymize")); //$NON-NLS-1$
		}
		return anonymizeItem;
	}

	/**
	 * <p>deleteCommentsMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem deleteCommentsMenuItem() {
		if (deleteCommentsItem == null) {
			deleteCommentsItem = new CommandMenuItem(Messages.MessageLookup.get("DeleteComments")); //$NON-NLS-1$
		}
		return deleteCommentsItem;
	}

	/**
	 * <p>deleteCPCommentsMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem deleteCPCommentsMenuItem() {
		if (deleteCPCommentsItem == null) {
			deleteCPCommentsItem = new CommandMenuItem(Messages.MessageLookup.get("DeleteCPComments")); //$NON-NLS-1$
		}
		return deleteCPCommentsItem;
	}

	/**
	 * <p>shapeToolbarGet.</p>
	 *
	 * @return a {@link com.solvalio.pdfStudio.controls.DropDownButton} object.
	 */
	public DropDownButton shapeToolbarGet() {
		// Drop-down for shape tools: marked with the "Do Not Resize" client property, not
		// focusable, with a fixed 24-pixel icon that is not DPI-scaled.
		if (shapeToolbar == null) {
			shapeToolbar = new DropDownButton();
			shapeToolbar.putClientProperty("Do Not Resize", Boolean.TRUE); //$NON-NLS-1$
			shapeToolbar.setFocusable(false);
			shapeToolbar.setIcon(new SquareIcon(24));
			shapeToolbar.setName(Messages.MessageLookup.get("ShapeComments")); //$NON-NLS-1$
			shapeToolbar.setToolTipText(PdfLabels.LabelResources.getString("Square")); //$NON-NLS-1$
			// Registered with documentView() as of the first call; views created later do not get
			// this button from this method.
			documentView().getDropDownButtons().add(shapeToolbar);

			// Item order matches the shape buttons in buildPanels: circle, arrow, line, square,
			// pencil, polygon, cloud, polyline.
			shapeToolbar.add(circleToolMenuItem());
			shapeToolbar.add(arrowToolMenuItem());
			shapeToolbar.add(lineToolMenuItem());
			shapeToolbar.add(squareToolMenuItem());
			shapeToolbar.add(pencilToolMenuItem());
			shapeToolbar.add(polygonToolMenuItem());
			shapeToolbar.add(cloudToolMenuItem());
			shapeToolbar.add(polylineToolMenuItem());
		}
		return shapeToolbar;
	}

	/**
	 * <p>circleToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem circleToolMenuItem() {
		if (circleToolItem == null) {
			circleToolItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Circle"), new CircleIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return circleToolItem;
	}

	/**
	 * <p>squareToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem squareToolMenuItem() {
		if (squareToolItem == null) {
			squareToolItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Square"), new SquareIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return squareToolItem;
	}

	/**
	 * <p>pencilToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem pencilToolMenuItem() {
		if (pencilToolItem == null) {
			pencilToolItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Pencil"), new PencilIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return pencilToolItem;
	}

	/**
	 * <p>lineToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem lineToolMenuItem() {
		if (lineToolItem == null) {
			lineToolItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Line"), new LineIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return lineToolItem;
	}

	/**
	 * <p>arrowToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem arrowToolMenuItem() {
		if (arrowToolItem == null) {
			arrowToolItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Arrow"), new ArrowIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return arrowToolItem;
	}

	/**
	 * <p>polygonToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem polygonToolMenuItem() {
		if (polygonToolItem == null) {
			polygonToolItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Polygon"), new PolygonIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return polygonToolItem;
	}

	/**
	 * <p>polylineToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem polylineToolMenuItem() {
		if (polylineToolItem == null) {
			polylineToolItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Polyline"), new PolylineIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return polylineToolItem;
	}

	/**
	 * <p>cloudToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem cloudToolMenuItem() {
		if (cloudToolItem == null) {
			cloudToolItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Cloud"), new CloudIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return cloudToolItem;
	}

	/**
	 * <p>textCommentsToolbarGet.</p>
	 *
	 * @return a {@link com.solvalio.pdfStudio.controls.DropDownButton} object.
	 */
	public DropDownButton textCommentsToolbarGet() {
		// Configured like shapeToolbarGet, holding the text comment tools; its items are separate
		// from those in the Comments menu.
		if (textCommentsToolbar == null) {
			textCommentsToolbar = new DropDownButton();
			textCommentsToolbar.putClientProperty("Do Not Resize", Boolean.TRUE); //$NON-NLS-1$
			textCommentsToolbar.setFocusable(false);
			textCommentsToolbar.setIcon(new TextBoxIcon(24));
			textCommentsToolbar.setName(Messages.MessageLookup.get("TextComments")); //$NON-NLS-1$
			textCommentsToolbar.setToolTipText(PdfLabels.LabelResources.getString("TextBox")); //$NON-NLS-1$
			documentView().getDropDownButtons().add(textCommentsToolbar);

			textCommentsToolbar.add(textBoxToolMenuItem());
			textCommentsToolbar.add(calloutToolMenuItem());
			textCommentsToolbar.add(stickyNoteToolMenuItem());
			textCommentsToolbar.add(typewriterToolMenuItem());

		}
		return textCommentsToolbar;
	}

	private JMenuItem stickyNoteToolItem;

	/**
	 * <p>stickyNoteToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem stickyNoteToolMenuItem() {
		if (stickyNoteToolItem == null) {
			stickyNoteToolItem = new CommandMenuItem(PdfLabels.LabelResources.getString("StickyNote"), new StickyNoteIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return stickyNoteToolItem;
	}

	/**
	 * <p>textBoxToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem textBoxToolMenuItem() {
		if (textBoxToolItem == null) {
			textBoxToolItem = new CommandMenuItem(PdfLabels.LabelResources.getString("TextBox"), new TextBoxIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return textBoxToolItem;
	}

	/**
	 * <p>calloutToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem calloutToolMenuItem() {
		if (calloutToolItem == null) {
			calloutToolItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Callout"), new CalloutIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return calloutToolItem;
	}

	/**
	 * <p>typewriterToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem typewriterToolMenuItem() {
		if (typewriterToolItem == null) {
			typewriterToolItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Typewriter"), new TypewriterIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return typewriterToolItem;
	}

	/**
	 * <p>textMarkupToolbarGet.</p>
	 *
	 * @return a {@link com.solvalio.pdfStudio.controls.DropDownButton} object.
	 */
	public DropDownButton textMarkupToolbarGet() {
		// Configured like shapeToolbarGet, holding the seven text markup tools in the same order
		// as the markup panel's buttons.
		if (textMarkupToolbar == null) {
			textMarkupToolbar = new DropDownButton();
			textMarkupToolbar.putClientProperty("Do Not Resize", Boolean.TRUE); //$NON-NLS-1$
			textMarkupToolbar.setFocusable(false);
			textMarkupToolbar.setIcon(new HighlightIcon(24));
			textMarkupToolbar.setName(ViewerLabels.UiStrings.getString("TextMarkup")); //$NON-NLS-1$
			textMarkupToolbar.setToolTipText(PdfLabels.LabelResources.getString("HighlightText")); //$NON-NLS-1$
			documentView().getDropDownButtons().add(textMarkupToolbar);

			textMarkupToolbar.add(highlightToolMenuItem());
			textMarkupToolbar.add(crossOutToolMenuItem());
			textMarkupToolbar.add(underlineToolMenuItem());
			textMarkupToolbar.add(squigglyToolMenuItem());
			textMarkupToolbar.add(replaceToolMenuItem());
			textMarkupToolbar.add(insertToolMenuItem());
			textMarkupToolbar.add(areaHighlightToolMenuItem());
		}
		return textMarkupToolbar;
	}

	/**
	 * <p>highlightToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem highlightToolMenuItem() {
		if (highlightToolItem == null) {
			highlightToolItem = new CommandMenuItem(PdfLabels.LabelResources.getString("HighlightText"), new HighlightIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return highlightToolItem;
	}

	/**
	 * <p>crossOutToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem crossOutToolMenuItem() {
		if (crossOutToolItem == null) {
			crossOutToolItem = new CommandMenuItem(PdfLabels.LabelResources.getString("CrossOutText"), new CrossOutIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return crossOutToolItem;
	}

	/**
	 * <p>underlineToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem underlineToolMenuItem() {
		if (underlineToolItem == null) {
			underlineToolItem = new CommandMenuItem(PdfLabels.LabelResources.getString("UnderlineText"), new UnderlineIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return underlineToolItem;
	}

	/**
	 * <p>squigglyToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem squigglyToolMenuItem() {
		if (squigglyToolItem == null) {
			squigglyToolItem = new CommandMenuItem(PdfLabels.LabelResources.getString("SquigglyUnderlineText"), new SquigglyIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return squigglyToolItem;
	}

	/**
	 * <p>replaceToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem replaceToolMenuItem() {
		if (replaceToolItem == null) {
			replaceToolItem = new CommandMenuItem(ViewerLabels.UiStrings.getString("ReplaceText"), new ReplaceTextIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return replaceToolItem;
	}

	private JMenuItem insertToolItem;

	/**
	 * <p>insertToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem insertToolMenuItem() {
		if (insertToolItem == null) {
			insertToolItem = new CommandMenuItem(PdfLabels.LabelResources.getString("InsertText"), new InsertTextIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return insertToolItem;
	}

	/**
	 * <p>areaHighlightToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem areaHighlightToolMenuItem() {
		if (areaHighlightToolItem == null) {
			areaHighlightToolItem = new CommandMenuItem(PdfLabels.LabelResources.getString("AreaHighlighter"), new AreaHighlightIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return areaHighlightToolItem;
	}

	/**
	 * <p>alignmentToolbarGet.</p>
	 *
	 * @return a {@link com.solvalio.pdfStudio.controls.AlignmentDropDownButton} object.
	 */
	public AlignmentDropDownButton alignmentToolbarGet() {
		// Configured like the other drop-downs but starts disabled; it holds the fields-backed
		// alignment items split by two named separators.
		if (alignmentToolbar == null) {
			alignmentToolbar = new AlignmentDropDownButton();
			alignmentToolbar.putClientProperty("Do Not Resize", Boolean.TRUE); //$NON-NLS-1$
			alignmentToolbar.setFocusable(false);
			alignmentToolbar.setIcon(new AlignLeftIcon(24));
			alignmentToolbar.setName(ViewerLabels.UiStrings.getString("Alignment")); //$NON-NLS-1$
			alignmentToolbar.setToolTipText(PdfLabels.LabelResources.getString("Left")); //$NON-NLS-1$
			documentView().getDropDownButtons().add(alignmentToolbar);
			alignmentToolbar.setEnabled(false);

			alignmentToolbar.add(alignLeftMenuItem());
			alignmentToolbar.add(alignCenterMenuItem());
			alignmentToolbar.add(alignRightMenuItem());
			alignmentToolbar.add(alignTopMenuItem());
			alignmentToolbar.add(alignMiddleMenuItem());
			alignmentToolbar.add(alignBottomMenuItem());
			// Each separator gets one of the public name constants, the only thing that tells the
			// two apart.
			JSeparator sep = new JPopupMenu.Separator();
			sep.setName(alignSep1Name);
			alignmentToolbar.add(sep);
			alignmentToolbar.add(distributeHMenuItem());
			alignmentToolbar.add(distributeVMenuItem());
			sep = new JPopupMenu.Separator();
			sep.setName(alignSep2Name);
			alignmentToolbar.add(sep);
			alignmentToolbar.add(alignWidthMenuItem());
			alignmentToolbar.add(alignHeightMenuItem());
			alignmentToolbar.add(alignBothMenuItem());
		}
		return alignmentToolbar;
	}

	/**
	 * Drop-down alignment items; they start enabled, unlike the local items in alignmentMenuGet.
	 */
	private JMenuItem alignLeftItem;
	private JMenuItem alignCenterItem;
	private JMenuItem alignRightItem;
	private JMenuItem alignTopItem;
	private JMenuItem alignMiddleItem;
	private JMenuItem alignBottomItem;
	private JMenuItem distributeHItem;
	private JMenuItem distributeVItem;
	private JMenuItem alignWidthItem;
	private JMenuItem alignHeightItem;
	private JMenuItem alignBothItem;

	/**
	 * <p>alignLeftMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem alignLeftMenuItem() {
		if (alignLeftItem == null) {
			alignLeftItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Left"), new AlignLeftIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return alignLeftItem;
	}

	/**
	 * <p>alignCenterMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem alignCenterMenuItem() {
		if (alignCenterItem == null) {
			alignCenterItem = new CommandMenuItem(ViewerLabels.UiStrings.getString("Center"), new AlignCenterIcon(CursorIcons.scaleByDpi(16)));
		}
		return alignCenterItem;
	}

	/**
	 * <p>alignRightMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem alignRightMenuItem() {
		if (alignRightItem == null) {
			alignRightItem = new CommandMenuItem(PdfLabels.LabelResources.getString("Right"), new AlignRightIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return alignRightItem;
	}

	/**
	 * <p>alignTopMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem alignTopMenuItem() {
		if (alignTopItem == null) {
			alignTopItem = new CommandMenuItem(ViewerLabels.UiStrings.getString("Top"), new AlignTopIcon(CursorIcons.scaleByDpi(16)));
		}
		return alignTopItem;
	}

	/**
	 * <p>alignMiddleMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem alignMiddleMenuItem() {
		if (alignMiddleItem == null) {
			alignMiddleItem = new CommandMenuItem(ViewerLabels.UiStrings.getString("Middle"), new AlignMiddleIcon(CursorIcons.scaleByDpi(16)));
		}
		return alignMiddleItem;
	}

	/**
	 * <p>alignBottomMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem alignBottomMenuItem() {
		if (alignBottomItem == null) {
			alignBottomItem = new CommandMenuItem(ViewerLabels.UiStrings.getString("Bottom"), new AlignBottomIcon(CursorIcons.scaleByDpi(16)));
		}
		return alignBottomItem;
	}

	/**
	 * <p>distributeHMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem distributeHMenuItem() {
		if (distributeHItem == null) {
			distributeHItem = new CommandMenuItem(ViewerLabels.UiStrings.getString("Distribute") + " - " + ViewerLabels.UiStrings.getString("Horizontally"),
					new DistributeIcon(CursorIcons.scaleByDpi(16), false));
		}
		return distributeHItem;
	}

	/**
	 * <p>distributeVMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem distributeVMenuItem() {
		if (distributeVItem == null) {
			distributeVItem = new CommandMenuItem(ViewerLabels.UiStrings.getString("Distribute") + " - " + ViewerLabels.UiStrings.getString("Vertically"),
					new DistributeIcon(CursorIcons.scaleByDpi(16), true));
		}
		return distributeVItem;
	}

	/**
	 * <p>alignWidthMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem alignWidthMenuItem() {
		if (alignWidthItem == null) {
			alignWidthItem = new CommandMenuItem(ViewerLabels.UiStrings.getString("AlignWidth"), new AlignWidthIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return alignWidthItem;
	}

	/**
	 * <p>alignHeightMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem alignHeightMenuItem() {
		if (alignHeightItem == null) {
			alignHeightItem = new CommandMenuItem(ViewerLabels.UiStrings.getString("AlignHeight"), new AlignHeightIcon(CursorIcons.scaleByDpi(16)));
		}
		return alignHeightItem;
	}

	/**
	 * <p>alignBothMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem alignBothMenuItem() {
		if (alignBothItem == null) {
			alignBothItem = new CommandMenuItem(ViewerLabels.UiStrings.getString("AlignBoth"), new AlignBothIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return alignBothItem;
	}

	/**
	 * <p>rotateViewMenuGet.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	public JMenu rotateViewMenuGet() {
		if (rotateViewMenu == null) {
			rotateViewMenu = new JMenu(PdfLabels.LabelResources.getString("RotateView")); //$NON-NLS-1$
			rotateViewMenu.setIcon(new RotateRightIcon(CursorIcons.scaleByDpi(24)));
			rotateViewMenu.add(clockwiseMenuItem());
			rotateViewMenu.add(counterclockwiseMenuItem());
		}
		return rotateViewMenu;
	}

	/**
	 * <p>clockwiseMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem clockwiseMenuItem() {
		if (clockwiseItem == null) {
			clockwiseItem = new CommandMenuItem(Messages.MessageLookup.get("Clockwise"), new RotateRightIcon(CursorIcons.scaleByDpi(24))); //$NON-NLS-1$
		}
		return clockwiseItem;
	}

	/**
	 * <p>counterclockwiseMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem counterclockwiseMenuItem() {
		if (counterclockwiseItem == null) {
			counterclockwiseItem = new CommandMenuItem(Messages.MessageLookup.get("Counterclockwise"), new RotateLeftIcon(CursorIcons.scaleByDpi(24))); //$NON-NLS-1$
		}
		return counterclockwiseItem;
	}

	/**
	 * <p>highlightFieldsMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem highlightFieldsMenuItem() {
		if (highlightFieldsItem == null) {
			// Created unchecked; syncPageLayoutSelection later sets it from the current view.
			highlightFieldsItem = new JCheckBoxMenuItem(Messages.MessageLookup.get("HighlightFields"), //$NON-NLS-1$
					new HighlightFieldsIcon(CursorIcons.scaleByDpi(16)), false);
		}
		return highlightFieldsItem;
	}

	private OpenButton openButton;
	private JMenuItem openFromUrlItem;

	/**
	 * <p>openButtonGet.</p>
	 *
	 * @return a {@link com.solvalio.pdfStudio.controls.OpenButton} object.
	 */
	public OpenButton openButtonGet() {
		if (openButton == null) {
			// Empty text with the open icon; like the recent-files menu, it stores this frame
			// under FRAME_KEY.
			openButton = new OpenButton("", new OpenIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
			openButton.putClientProperty(ClientProperties.FRAME_KEY, this);
			openButton.setName(PdfLabels.LabelResources.getString("Open")); //$NON-NLS-1$
			openButton.setToolTipText(PdfLabels.LabelResources.getString("Open")); //$NON-NLS-1$
		}
		return openButton;
	}

	/**
	 * <p>openFromUrlMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem openFromUrlMenuItem() {
		if (openFromUrlItem == null) {
			openFromUrlItem = new CommandMenuItem(Messages.MessageLookup.get("OpenFromURL"));
		}
		return openFromUrlItem;
	}

	/**
	 * <p>saveButtonGet.</p>
	 *
	 * @return a {@link com.solvalio.pdf.gui.ToolbarButton} object.
	 */
	public ToolbarButton saveButtonGet() {
		if (saveButton == null) {
			saveButton = new ToolbarButton();

			// Starts disabled; the File menu's mouse listener checks this button's state, not the
			// Save item's.
			saveButton.setIcon(new SaveIcon(24));
			saveButton.setName(PdfLabels.LabelResources.getString("Save")); //$NON-NLS-1$
			saveButton.setToolTipText(PdfLabels.LabelResources.getString("Save")); //$NON-NLS-1$
			saveButton.setEnabled(false);
		}
		return saveButton;
	}

	/**
	 * <p>saveAsButtonGet.</p>
	 *
	 * @return a {@link com.solvalio.pdf.gui.ToolbarButton} object.
	 */
	public ToolbarButton saveAsButtonGet() {
		if (saveAsButton == null) {
			// The root pane clicks this button for Ctrl+S when Save is disabled, so whatever runs
			// on its click also serves that shortcut.
			saveAsButton = new ToolbarButton();
			saveAsButton.setIcon(new SaveAsIcon(24));
			saveAsButton.setName(PdfLabels.LabelResources.getString("SaveAs")); //$NON-NLS-1$
			saveAsButton.setToolTipText(PdfLabels.LabelResources.getString("SaveAs")); //$NON-NLS-1$
		}
		return saveAsButton;
	}

	/**
	 * <p>documentPropertiesMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem documentPropertiesMenuItem() {
		if (documentPropertiesItem == null) {
			documentPropertiesItem = new CommandMenuItem(Messages.MessageLookup.get("DocumentProperties"), new PagesIcon(
					CursorIcons.scaleByDpi(16), 1));
		}
		return documentPropertiesItem;
	}

	/**
	 * Non-modal dialogs hidden by setDialogsVisible(false), kept so the next
	 * setDialogsVisible(true) can show them again.
	 */
	private Vector<Dialog> ownedDialogs = new Vector<Dialog>();

	/**
	 * <p>setDialogsVisible.</p>
	 *
	 * @param visible a boolean.
	 */
	public void setDialogsVisible(boolean visible) {
		// Hiding touches only dialogs owned by this frame that are non-modal and visible, so modal
		// dialogs stay up. Showing restores the recorded dialogs and empties the list, so a second
		// show call does nothing.
		if (!visible) {
			Window[] ownedWindows = getOwnedWindows();
			for (Window win : ownedWindows) {
				if (win instanceof Dialog) {
					Dialog d = (Dialog) win;
					if (!d.isModal()) {
						// Only dialogs visible at hide time are recorded, so a repeated hide call
						// adds no duplicates.
						if (d.isVisible()) {
							d.setVisible(false);
							ownedDialogs.add(d);
						}
					}
				}
			}
		} else {
			for (Dialog d : ownedDialogs) {
				d.setVisible(true);
			}
			ownedDialogs.clear();
		}
	}

	/**
	 * <p>applyToolbarSizes.</p>
	 *
	 * @param toolbarSizes a int.
	 */
	public void applyToolbarSizes(int toolbarSizes) {
		// Has effect only on Mac; elsewhere it returns at once.
		if (!Platform.isMac()) {
			return;
		}

		// A size of 16 selects the small Aqua size variant with 19-pixel tall boxes; any other
		// value selects the regular variant at 22 pixels. Widths stay 75 for the zoom box and 45
		// for the page field. Example: 24 takes the else branch, giving 75 x 22 and 45 x 22.
		if (16 == toolbarSizes) {
			Dimension zoomboxBoxDimension = new Dimension(75, 19);
			Dimension pageCountBoxDimension = new Dimension(45, 19);

			JComponent zoomBox = documentView().getZoomToolbar().zoomComboBox();
			zoomBox.setMinimumSize(zoomboxBoxDimension);
			zoomBox.setPreferredSize(zoomboxBoxDimension);
			zoomBox.setMaximumSize(zoomboxBoxDimension);

			// updateUI re-creates the UI delegate so the new size variant takes effect.
			zoomBox.putClientProperty("JComponent.sizeVariant", "small"); //$NON-NLS-1$ //$NON-NLS-2$
			zoomBox.updateUI();

			JComponent pageBox = documentView().getZoomToolbar().pageNumberField();
			pageBox.putClientProperty("JComponent.sizeVariant", "small"); //$NON-NLS-1$ //$NON-NLS-2$
			pageBox.updateUI();
			pageBox.setMinimumSize(pageCountBoxDimension);
			pageBox.setPreferredSize(pageCountBoxDimension);
			pageBox.setMaximumSize(pageCountBoxDimension);
			// The page count label takes the page field's font so both match after the variant
			// change.
			documentView().getZoomToolbar().pageCountLabel().setFont(pageBox.getFont());
		} else {
			Dimension zoomboxBoxDimension = new Dimension(75, 22);
			Dimension pageCountBoxDimension = new Dimension(45, 22);

			JComponent zoomBox = documentView().getZoomToolbar().zoomComboBox();
			zoomBox.setMinimumSize(zoomboxBoxDimension);
			zoomBox.setPreferredSize(zoomboxBoxDimension);
			zoomBox.setMaximumSize(zoomboxBoxDimension);

			zoomBox.putClientProperty("JComponent.sizeVariant", "regular"); //$NON-NLS-1$ //$NON-NLS-2$
			zoomBox.updateUI();

			JComponent pageBox = documentView().getZoomToolbar().pageNumberField();
			pageBox.putClientProperty("JComponent.sizeVariant", "regular"); //$NON-NLS-1$ //$NON-NLS-2$
			pageBox.updateUI();
			pageBox.setMinimumSize(pageCountBoxDimension);
			pageBox.setPreferredSize(pageCountBoxDimension);
			pageBox.setMaximumSize(pageCountBoxDimension);
			documentView().getZoomToolbar().pageCountLabel().setFont(pageBox.getFont());
		}

		// Searches the combo UI's accessible children for its text editor, stopping at the first
		// JTextField; its text is centred and fully selected whenever it gains focus. Each call
		// adds one more focus listener to that field.
		JComboBox box = documentView().getZoomToolbar().zoomComboBox();
		int acc = box.getUI().getAccessibleChildrenCount(box);

		for (int i = 0; i < acc; i++) {
			Accessible ac = box.getUI().getAccessibleChild(box, i);
			if (ac instanceof JTextField) {
				((JTextField) ac).setHorizontalAlignment(SwingConstants.CENTER);
				((JTextField) ac).addFocusListener(new FocusAdapter() {
					@Override
					public void focusGained(FocusEvent e) {
						if (e.getComponent() instanceof JTextField) {
							((JTextField) e.getComponent()).selectAll();
						}
					}
				});
				break;
			}
		}
	}

	/**
	 * <p>windowMenuGet.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	public JMenu windowMenuGet() {
		if (windowMenu == null) {
			windowMenu = new JMenu(Messages.MessageLookup.get("Window")); //$NON-NLS-1$

			// Mac puts Minimize first, followed by a separator.
			if (Platform.isMac()) {
				windowMenu.add(minimizeMenuItem());
				windowMenu.addSeparator();
			}

			windowMenu.add(cascadeMenuItem());
			// The Tile submenu is left out on Linux.
			if (!Platform.isLinux()) {
				windowMenu.add(tileMenuGet());
			}
			windowMenu.add(minimizeAllMenuItem());
			// Only when Platform.isMacAppStore() is true are a separator and viewerMenuItem
			// appended.
			if (Platform.isMacAppStore()) {
				windowMenu.addSeparator();
				windowMenu.add(viewerMenuItem());
			}
		}
		return windowMenu;
	}

	/**
	 * <p>minimizeMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem minimizeMenuItem() {
		if (minimizeItem == null) {
			minimizeItem = new CommandMenuItem(Messages.MessageLookup.get("Minimize")); //$NON-NLS-1$
		}
		return minimizeItem;
	}

	/**
	 * <p>cascadeMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem cascadeMenuItem() {
		if (cascadeItem == null) {
			cascadeItem = new CommandMenuItem(Messages.MessageLookup.get("Cascade"), new WindowIcon(CursorIcons.scaleByDpi(16))); //$NON-NLS-1$
		}
		return cascadeItem;
	}

	/**
	 * <p>tileMenuGet.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	protected JMenu tileMenuGet() {
		if (tileMenu == null) {
			tileMenu = new JMenu(Messages.MessageLookup.get("Tile"));
			tileMenu.add(horizontallyMenuItem());
			tileMenu.add(verticallyMenuItem());
		}
		return tileMenu;
	}

	/**
	 * <p>horizontallyMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem horizontallyMenuItem() {
		if (horizontallyItem == null) {
			horizontallyItem = new CommandMenuItem(ViewerLabels.UiStrings.getString("Horizontally"), new TileHorizontalIcon(CursorIcons.scaleByDpi(16)));
		}
		return horizontallyItem;
	}

	/**
	 * <p>verticallyMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem verticallyMenuItem() {
		if (verticallyItem == null) {
			verticallyItem = new CommandMenuItem(ViewerLabels.UiStrings.getString("Vertically"), new TileIcon(CursorIcons.scaleByDpi(16)));
		}
		return verticallyItem;
	}
	/**
	 * <p>minimizeAllMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem minimizeAllMenuItem() {
		if (minimizeAllItem == null) {
			minimizeAllItem = new CommandMenuItem(Messages.MessageLookup.get("MinimizeAllWindows")); //$NON-NLS-1$
		}
		return minimizeAllItem;
	}

	/**
	 * <p>setRecentMenuVisible.</p>
	 *
	 * @param visible a boolean.
	 */
	public void setRecentMenuVisible(boolean visible) {
		// Showing inserts the recent-files menu right after the open-from-URL item, found by
		// identity; if that item is not in the File menu nothing is inserted. Example: with Open
		// at 0 and the URL item at 1 it goes to index 2. The parent checks make repeated calls in
		// either direction do nothing.
		if (visible && openRecentMenuGet().getParent() == null) {
			for (int compIx = 0; compIx < fileMenuGet().getMenuComponentCount(); compIx++) {
				if (fileMenuGet().getMenuComponent(compIx) == openFromUrlMenuItem()) {
					fileMenuGet().insert(openRecentMenuGet(), compIx + 1);
					break;
				}
			}
		} else if (!visible && openRecentMenuGet().getParent() != null) {
			fileMenuGet().remove(openRecentMenuGet());
		}
	}

	/**
	 * <p>printButtonGet.</p>
	 *
	 * @return a {@link javax.swing.JButton} object.
	 */
	public JButton printButtonGet() {
		if (printButton == null) {
			// Declared as JButton but built as a ToolbarButton; it is the only file button here
			// that calls setFocusable(false).
			printButton = new ToolbarButton();
			printButton.setFocusable(false);
			printButton.setIcon(new PrintIcon(24));
			printButton.setName(PdfLabels.LabelResources.getString("Print")); //$NON-NLS-1$
			printButton.setToolTipText(PdfLabels.LabelResources.getString("Print")); //$NON-NLS-1$
		}
		return printButton;
	}

	/**
	 * <p>fingerModeButtonGet.</p>
	 *
	 * @return a {@link com.solvalio.pdf.gui.ToolbarToggleButton} object.
	 */
	public ToolbarToggleButton fingerModeButtonGet() {
		if (fingerModeButton == null) {
			// Toggle button placed alone in the last toolbar panel; fingerModeMenuItem is a
			// separate check item, and this class does not keep the two in step.
			fingerModeButton = new ToolbarToggleButton();
			fingerModeButton.setIcon(new FingerModeIcon(24));
			fingerModeButton.setName(Messages.MessageLookup.get("FingerMode")); //$NON-NLS-1$
			fingerModeButton.setToolTipText(Messages.MessageLookup.get("FingerMode")); //$NON-NLS-1$
		}
		return fingerModeButton;
	}

	/**
	 * <p>fingerModeMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem fingerModeMenuItem() {
		if (fingerModeItem == null) {
			fingerModeItem = new JCheckBoxMenuItem(Messages.MessageLookup.get("FingerMode"), //$NON-NLS-1$
					new FingerModeIcon(CursorIcons.scaleByDpi(16)));
		}
		return fingerModeItem;
	}

	/**
	 * <p>panAndZoomMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem panAndZoomMenuItem() {
		if (panAndZoomItem == null) {
			panAndZoomItem = new JCheckBoxMenuItem(PdfLabels.LabelResources.getString("PanAndZoomTool"), //$NON-NLS-1$
					new PanZoomIcon(CursorIcons.scaleByDpi(16)));
		}
		return panAndZoomItem;
	}

	/**
	 * <p>zoomToolMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem zoomToolMenuItem() {
		if (zoomToolItem == null) {
			zoomToolItem = new JCheckBoxMenuItem(PdfLabels.LabelResources.getString("ZoomTool"), //$NON-NLS-1$
					new ZoomToolIcon(CursorIcons.scaleByDpi(16)));
		}
		return zoomToolItem;
	}

	/**
	 * <p>readModeMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem readModeMenuItem() {
		if (readModeItem == null) {
			// The item's check state and the readMode field are not linked in this class.
			readModeItem = new JCheckBoxMenuItem(Messages.MessageLookup.get("EnableReadMode"), new BookIcon(CursorIcons.scaleByDpi(16)));
		}
		return readModeItem;
	}

	/**
	 * <p>isReadMode.</p>
	 *
	 * @return a boolean.
	 */
	public boolean isReadMode() {
		return readMode;
	}

	/**
	 * <p>Setter for the field <code>readMode</code>.</p>
	 *
	 * @param enableReadMode a boolean.
	 */
	public void setReadMode(boolean enableReadMode) {
		this.readMode = enableReadMode;
	}

	/**
	 * <p>readCurrentPageMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JCheckBoxMenuItem} object.
	 */
	public JCheckBoxMenuItem readCurrentPageMenuItem() {
		if (readCurrentPageItem == null) {
			readCurrentPageItem = new JCheckBoxMenuItem(Messages.MessageLookup.get("ReadCurrentPage")); //$NON-NLS-1$
			// Created hidden and not added to any menu in this class.
			readCurrentPageItem.setVisible(false);
		}
		return readCurrentPageItem;
	}

	/**
	 * <p>ribbonRootPane.</p>
	 *
	 * @return a {@link javax.swing.JRootPane} object.
	 */
	public JRootPane ribbonRootPane() {
		// Returns the pane built by createRootPane.
		return getRootPane();
	}

	/**
	 * <p>viewerMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem viewerMenuItem() {
		if (viewerItem == null) {
			// A plain JMenuItem with a fixed, untranslated label, unlike the CommandMenuItem
			// entries; only the Window menu adds it, when Platform.isMacAppStore() is true.
			viewerItem = new JMenuItem("PDF Studio Viewer"); //$NON-NLS-1$
		}
		return viewerItem;
	}

	private JMenu docuSignMenu;

	/**
	 * <p>docuSignMenuGet.</p>
	 *
	 * @return a {@link javax.swing.JMenu} object.
	 */
	public JMenu docuSignMenuGet() {
		if (docuSignMenu == null) {
			// File menu submenu with a fixed, untranslated title; its log-out item starts hidden.
			docuSignMenu = new JMenu("DocuSign"); //$NON-NLS-1$
			docuSignMenu.add(signDocuSignMenuItem());
			docuSignMenu.add(emailDocuSignMenuItem());
			docuSignMenu.add(logOutMenuItem());
		}
		return docuSignMenu;
	}

	private JMenuItem signDocuSignItem;

	/**
	 * <p>signDocuSignMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem signDocuSignMenuItem() {
		if (signDocuSignItem == null) {
			signDocuSignItem = new CommandMenuItem(Messages.MessageLookup.get("SignDocuSign"));
		}
		return signDocuSignItem;
	}

	private JMenuItem emailDocuSignItem;

	/**
	 * <p>emailDocuSignMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem emailDocuSignMenuItem() {
		if (emailDocuSignItem == null) {
			emailDocuSignItem = new CommandMenuItem(Messages.MessageLookup.get("EmailDocuSign"));
		}
		return emailDocuSignItem;
	}

	private JMenuItem logOutItem;

	/**
	 * <p>logOutMenuItem.</p>
	 *
	 * @return a {@link javax.swing.JMenuItem} object.
	 */
	public JMenuItem logOutMenuItem() {
		if (logOutItem == null) {
			logOutItem = new CommandMenuItem(Messages.MessageLookup.get("LogOut"));
			// Hidden on creation; nothing in this class makes it visible.
			logOutItem.setVisible(false);
		}
		return logOutItem;
	}

}
