/*
 * Builds and holds the main application window: the menu bar, the document tabs, a card panel that
 * switches between a home view and the viewer, and toolbar groups assembled from the active
 * document's own buttons. The constructor reads two panel-order maps from the ViewerController,
 * and initialize() then registers shared button models, picks either the ribbon layout or the
 * menu-bar-plus-cards layout, and installs a focus policy. Nearly every menu item, split button
 * and toolbar control is created lazily by its getter and cached in a field, so each call hands
 * back the same instance that the menus show. activeTab is the state most methods share:
 * getActiveDocument() creates it on demand, and onTabChanged() moves it to the newly selected tab
 * after tidying up the document being left. Tab operations go through the DocumentTabbedPane when
 * one exists; otherwise the frame treats its single active document as the only one open.
 */
package com.solvalio.pdfStudioViewer.controller;

import com.formdev.flatlaf.util.SystemInfo;
import com.jidesoft.plaf.basic.BasicJideTabbedPaneUI;
import com.jidesoft.swing.JideTabbedPane;
import com.solvalio.notes.AnnotationToolbar;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.DocumentWindow;
import com.solvalio.bean.NotesBean;
import com.solvalio.notes.LicenseManager;
import com.solvalio.notes.SelectToolbar;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.components.NotesSelection;
import com.solvalio.icons.AlignIcon2;
import com.solvalio.icons.AlignIcon3;
import com.solvalio.icons.BarsIcon;
import com.solvalio.icons.ColumnsIcon;
import com.solvalio.icons.ColumnsIcon2;
import com.solvalio.icons.ColumnsIcon3;
import com.solvalio.icons.DistributeIcon;
import com.solvalio.icons.MoveIcon;
import com.solvalio.icons.PageLinesIcon;
import com.solvalio.notes.menu.CommandMenuItem;
import com.solvalio.notes.resources.Messages;
import com.solvalio.notes.undo.UndoEdit;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonFrame;
import com.solvalio.pdf.ui.AnnotationTool;
import com.solvalio.pdf.ui.DocumentFormatter;
import com.solvalio.notes.NotesToolbar;
import com.solvalio.pdf.ui.IconToggleButton;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.ui.controls.ToolbarTextField;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.ViewerUtil;
import com.solvalio.pdfStudio.gui.MainWindowApi;
import com.solvalio.pdfStudio.gui.RubberStampToolTip;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.gui.dynamic.DynamicHomeView;
import com.solvalio.pdfStudio.gui.ribbon.RibbonManager;
import com.solvalio.pdfStudio.icons.BookIcon2;
import com.solvalio.pdfStudio.icons.FingerprintIcon2;
import com.solvalio.pdfStudio.icons.ScissorsIcon;
import com.solvalio.pdfStudio.model.PageInfo;
import com.solvalio.pdfStudio.model.PageItem;
import com.solvalio.pdfStudio.panels.PanelLayout;
import com.solvalio.pdfStudio.panels.SectionItem;
import com.solvalio.pdfStudio.speech.ReadAloud;
import com.solvalio.pdfStudio.tabs.DocumentTabStrip;
import com.solvalio.pdfStudio.tabs.DocumentTabbedPane;
import com.solvalio.pdfStudio.tabs.MenuBarSlot;
import com.solvalio.pdfStudio.ui2.MenuGroup;
import com.solvalio.pdfStudio.ui2.NotifyingButtonGroup;
import com.solvalio.pdfStudio.ui2.OpenMenuButton;
import com.solvalio.pdfStudio.ui2.SplitButton;
import com.solvalio.pdfStudio.ui2.ToolMenu2;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.PageMap;
import com.solvalio.pdfStudio.util.PageOrderComparator;
import com.solvalio.pdfStudio.util.RecentDocList;
import com.solvalio.mb.icons.AddIcon;
import com.solvalio.mb.icons.AlignmentIcon;
import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.AnnotationIcon2;
import com.solvalio.widgets.icons.AreaIcon;
import com.solvalio.mb.icons.BoxIcon;
import com.solvalio.mb.icons.CloudIcon;
import com.solvalio.mb.icons.EditDocumentIcon;
import com.solvalio.mb.icons.EditIcon;
import com.solvalio.mb.icons.ExternalLinkIcon;
import com.solvalio.mb.icons.FilmIcon;
import com.solvalio.mb.icons.HighlightIcon;
import com.solvalio.widgets.icons.HighlightIcon2;
import com.solvalio.mb.icons.PagesLayoutIcon;
import com.solvalio.mb.icons.PenIcon;
import com.solvalio.mb.icons.PenIcon2;
import com.solvalio.mb.icons.PencilIcon;
import com.solvalio.mb.icons.PrintIcon;
import com.solvalio.mb.icons.PrinterIcon;
import com.solvalio.mb.icons.ResizeIcon;
import com.solvalio.mb.icons.ScallopIcon;
import com.solvalio.mb.icons.SearchIcon2;
import com.solvalio.mb.icons.SlashIcon;
import com.solvalio.mb.icons.SquareFrameIcon;
import com.solvalio.icons.CircleIcon;
import com.solvalio.mb.icons.ThumbnailsIcon;
import com.solvalio.mb.icons.ToolIcon;
import com.solvalio.mb.icons.ToolIcon2;
import com.solvalio.mb.icons.TrayIcon;
import com.solvalio.pdfStudio.gui.ViewerHost;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * The main window of the viewer application. The MainFrame contains the main
 * menu bar, tabbed panel and toolbars.
 */

public class MainFrame extends JRibbonFrame {
    private static final long serialVersionUID = 5228371418007852748L;
    /**
     * Created once by getViewerPanel(). It holds getCenterComponent(), which is either the tab
     * pane or the lone document, and it is laid out by PanelLayout.
     */
    protected JPanel viewerPanel = null;
    /**
     * The new-style toolbar, created on the first call to getDynamicPanel(). showChosenToolbar()
     * shows it only while the new toolbar is chosen and the viewer card is visible.
     */
    protected com.solvalio.pdfStudio.gui.dynamic.ViewerToolbar dynamicPanel = null;
    /**
     * The HOME_CARD of cardPanel, created lazily by getHomeView(). It also supplies one of the
     * three new-toolbar switches kept in step by showChosenToolbar().
     */
    protected DynamicHomeView homePanel = null;
    protected JPanel sparePanel = null;
    /**
     * Built by getDynamicToolbar() on top of getDynamicPanel(), so creating it also creates the
     * dynamic panel if that does not exist yet.
     */
    protected com.solvalio.pdfStudio.gui.dynamic.FileToolbar dynamicToolbar = null;
    /**
     * Strip that lists the open tabs above the content in the menu-bar layout. It stays null
     * whenever there is no tab pane, and showCard() shows it only on the viewer card.
     */
    protected DocumentTabStrip tabToolbar = null;
    /**
     * The VIEWER_CARD panel that wraps viewerPanel. It is set only in initialize()'s menu-bar
     * branch, and showChosenToolbar() reads its visibility, so that method needs this layout.
     */
    protected JPanel viewerCard = null;
    /**
     * The active document.
     */
    protected NotesViewer activeTab = null;

    /**
     * Created only by getTabbedPaneOrNull(), and only when options is non-null and either the
     * tabbed view is on or the classic layout is off. Most tab methods treat null as the
     * single-document case.
     */
    private DocumentTabbedPane tabPane = null;
    /**
     * Context menu for a tab, built once by getTabPopupMenu() from the seven items declared below.
     */
    protected JPopupMenu tabPopupMenu;
    /**
     * Items of the tab context menu. They are separate instances from the File menu's Close and
     * Close All items, even where the labels match.
     */
    private JMenuItem openInNewWindowItem;
    private JMenuItem copyPathItem;
    private JMenuItem openContainingFolderItem;
    private JMenuItem closeFileItem;
    private JMenuItem closeAllItem;
    private JMenuItem closeOthersItem;
    private JMenuItem closeAllToRightItem;
    /**
     * Toggle created by getDocumentInfoButton(). Its label comes from the same
     * "DocumentProperties" key as the File menu's Document Properties item.
     */
    private javax.swing.JToggleButton documentInfoButton;

    /**
     * The main menu bar.
     */
    protected JMenuBar menuBar = null;

    /**
     * The file menu.
     */
    protected JMenu fileMenu = null;

    /**
     * The edit menu.
     */
    protected JMenu editMenu = null;
    /**
     * Created on demand by getFastSignMenu(). Its text and its component name are both set from
     * the "FastSign" label.
     */
    private JMenu fastSignMenu;
    private JMenuItem saveSelectedAltItem;
    private JMenuItem saveAllItem;
    private JMenuItem emailSelectedMenuItem;
    private JMenuItem emailAllItem;
    /**
     * The label and enabled state of the Undo and Redo items are rewritten by updateUndoState()
     * and updateRedoState() each time the top of the edit stack changes.
     */
    private JMenuItem undoItem;
    private JMenuItem redoItem;

    /**
     * Null until buildRibbonTasks() stores the active document's hidden Save button here.
     * printSlot likewise holds that document's hidden Print button.
     */
    protected AbstractButton saveButtonSlot;
    protected AbstractButton printSlot;

    /**
     * The comments menu.
     */
    protected JMenu commentsMenu = null;


    /**
     * The help menu.
     */
    protected JMenu helpMenu = null;

    /**
     * Check item placed at the end of the Comments menu next to Hide All Comments. Nothing here
     * sets its state.
     */
    private JCheckBoxMenuItem viewCommentsListItem = null;

    private JCheckBoxMenuItem hideAllCommentsItem = null;

    private JMenuItem openItem = null;

    /**
     * Despite its name, this field holds the Save item from getSaveItem(). The Save As item lives
     * in tileItemHolder, and the File menu's Save All item lives in saveAllSecondItem.
     */
    private JMenuItem saveAsItem;
    private JMenuItem tileItemHolder;
    private JMenuItem saveAllSecondItem;
    private JMenuItem closeDocumentItem = null;

    private JMenuItem documentPropertiesItem = null;
    /**
     * Holds the File menu's Close All item created by getCloseAllFilesItem(). The Show Rulers
     * check box is kept in showRulersItemCopy.
     */
    private JMenuItem showRulersItem = null;
    private JMenuItem exitItem = null;

    protected JMenuItem aboutItem = null;

    /**
     * Menu item for checking for updates.
     */
    private JMenuItem checkForUpdatesItem = null;

    private JMenuItem printItem = null;

    private JMenuItem printAllItem = null;

    /**
     * Red "Buy Now!" menu that sits last on the menu bar. getBuyNowMenu() creates it hidden.
     */
    private JMenu buyNowMenu = null;

    private JMenuItem buyNowItem = null;

    private JMenuItem preferencesItem;
    private JMenuItem customizeToolbarsItem;


    private JMenuItem createBookmarkItem;
    private JMenuItem searchTextItem;
    private JMenuItem advancedSearchItem;

    /**
     * The Save toolbar button returned by getSaveButton(). It starts disabled, and the File menu's
     * mouse listener reads its enabled state to decide whether to end the current edit.
     */
    private ToolbarButton leButton;
    /**
     * The Save As toolbar button. The root pane's key handling clicks it on Ctrl+S while the Save
     * menu item is disabled in the menu-bar layout.
     */
    private ToolbarButton saveAsButton;

    /**
     * Menu item for reverting/reloading the document.
     */
    private JMenuItem revertItem;

    /**
     * Menu item for enabling/disabling the highlighting of form fields.
     */
    // State may change during application operation
    private JCheckBoxMenuItem highlightFieldsItem = null;

    /**
     * Menu for showing/hiding the panels.
     */
    protected JMenu panelsMenu = null;

    // State may change during application operation
    private JCheckBoxMenuItem bookmarksItem;
    private JCheckBoxMenuItem pagesItem;
    private JCheckBoxMenuItem attachmentsItem;
    private JCheckBoxMenuItem commentsPanelItem;
    private JCheckBoxMenuItem signaturesItem;
    private JCheckBoxMenuItem layersItem;
    private JCheckBoxMenuItem destinationsItem;
    private JCheckBoxMenuItem documentSecurityItem;

    private JMenu rulersGridsMenu;

    /**
     * The Show Rulers check box returned by getShowRulersItem() and registered under
     * "ToggleRulers". It is the first entry of the Rulers & Grids menu.
     */
    private JCheckBoxMenuItem showRulersItemCopy;
    private JCheckBoxMenuItem showGridItem;
    private JCheckBoxMenuItem enhanceLinesItem;
    private JCheckBoxMenuItem cursorPositionItem;

    /**
     * A single separator instance handed out by getMenuSeparator(). The View menu places it
     * between the Rulers & Grids menu and the Rotate View menu.
     */
    private JSeparator menuSeparator;

    private JMenu rotateViewMenu;

    private JMenuItem clockwiseItem;

    private JMenuItem counterclockwiseItem;

    private JMenu zoomMenu;

    private JMenuItem actualSizeItem;

    private JMenuItem fitToWidthItem;

    private JMenuItem fitToPageItem;

    private JMenu zoomToMenu;

    private JMenuItem nextPageItem;

    private JMenuItem previousPageItem;

    private JCheckBoxMenuItem invertColorsItem;

    /**
     * Pages navigation menu.
     */
    private JMenu navigationMenu;

    private JMenuItem firstPageItem;

    private JMenuItem lastPageItem;

    private JMenuItem previousViewItem;

    private JMenuItem nextViewItem;

    protected AbstractButton previousPageSlot;

    protected AbstractButton nextPageSlot;

    /**
     * Page settings menu
     */

    // The pageSettingsManager ensures only one of the checkboxes is selected
    protected NotifyingButtonGroup pageSettingsManager;

    private JMenu pageLayoutMenu = null;

    // State may change during program operation
    private JCheckBoxMenuItem singlePageContinuousItem;
    /**
     * Page-mode check items. Each one joins the page-settings group when its getter first creates
     * it, and syncPageLayoutSelection() maps the document's numeric page mode onto them.
     */
    private JCheckBoxMenuItem singlePageItem;
    private JCheckBoxMenuItem facingPageItem;
    private JCheckBoxMenuItem facingPageContinuousItem;
    private JCheckBoxMenuItem pageModeCoverItem;
    private JCheckBoxMenuItem pageModeCoverContinuousItem;

    private JMenu selectTextMenu;

    private JMenuItem selectTextCursorItem;

    private JMenuItem selectTextRectangleItem;

    private JMenuItem selectAllItem;

    private JMenuItem deselectAllItem;

    private JMenuItem dragScrollPageItem;

    protected JMenu viewMenu;

    protected JMenu formsMenu = null;

    private JMenuItem resetFieldsItem = null;

    /**
     * Menu-style Open button used by the classic File group. getOpenButton() creates it with the
     * Open All from Folder entry.
     */
    private OpenMenuButton openButton = null;
    private JMenuItem openFromUrlItem = null;
    /**
     * Inserted into the File menu, or removed from it, by setRecentFilesVisible(). Its client
     * property points back to this frame.
     */
    private ToolMenu2 recentFilesMenu = null;
    private JMenuItem openAllFromFolderItem = null;

    /**
     * May be null. In that case no button models are registered, no tab pane is created, and both
     * panel-order maps stay null.
     */
    protected final ViewerController options;
    /**
     * Passed to the ribbon manager, the home view and the dynamic toolbars. showChosenToolbar(),
     * updateUndoState() and getOpenControl() read it directly, so they need it to be non-null.
     */
    protected final DocumentTabController owner;
    /**
     * Panel order map from options.getDockedLayout(), used outside full screen.
     */
    private PageMap rulerPrefs;
    /**
     * Panel order map from options.getFloatingLayout(), used in full screen.
     */
    private PageMap rulerPrefsAlt;
    /**
     * Toolbar groups in the order buildRibbonTasks() adds them: 0 File, 1 Navigation, 2 Page Fit,
     * 3 Rotation, 4 Zoom, 5 Document, on up to 15 Finger Mode. showChosenToolbar() relies on
     * indexes 1 and 4 holding the page and zoom fields.
     */
    protected Vector<PageItem> panelList = new Vector<PageItem>();

    // Dialogs hidden by setDialogsVisible(false)
    private Vector<Dialog> ownedDialogs = new Vector<Dialog>();

    /**
     * The window menu.
     */
    private JMenu windowMenu = null;

    private JMenuItem minimizeItem = null;

    private JMenuItem cascadeItem = null;

    private JMenu tileMenu = null;

    private JMenuItem tileHorizontalItem = null;

    private JMenuItem tileVerticalItem = null;

    private JMenuItem minimizeAllItem = null;

    private JMenuItem xodoItem = null;

    /**
     * Print button of the File group, created by getPrintButton() as a non-focusable
     * ToolbarButton.
     */
    private JButton printButton;

    private IconToggleButton fingerModeButton;

    /**
     * Finger-mode check item. Its model is registered under "ToggleTouch" and is not linked here
     * to fingerModeButton or fingerModeFlag.
     */
    private JCheckBoxMenuItem fingerModeCheckItem;

    private JCheckBoxMenuItem panAndZoomItem;

    private JCheckBoxMenuItem zoomToolItem;

    private JCheckBoxMenuItem enableReadModeItem;

    private JCheckBoxMenuItem fullScreenItem;

    private JMenu readOutLoudMenu;

    private JCheckBoxMenuItem activateReadOutLoudItem;

    private JMenuItem readThisPageItem;

    private JMenuItem readToEndItem;

    private JMenuItem pauseReadItem;

    private JMenuItem stopReadItem;

    private JCheckBoxMenuItem readCurrentPageItem = null;

    private JMenu textCommentsMenu;

    private JMenuItem stickyNoteItem;

    private JMenuItem textBoxItem;

    private JMenuItem calloutItem;

    private JMenuItem typewriterItem;

    private JMenu shapeCommentsMenu;

    private JMenuItem circleItem;

    private JMenuItem squareItem;

    private JMenuItem lineItem;

    private JMenuItem arrowItem;

    private JMenuItem polygonItem;

    private JMenuItem cloudItem;

    private JMenuItem polylineItem;

    private JMenuItem pencilItem;

    private JMenuItem markerItem;

    private JMenuItem areaHighlighterItem;

    private JMenu textMarkupMenu;

    private JMenuItem highlightTextItem;

    private JMenuItem crossOutMenuItem;

    private JMenuItem underlineMenuItem;

    private JMenuItem squigglyTextItem;

    private JMenuItem replaceTextItem;

    private JMenuItem insertTextItem;

    private JMenuItem deleteCommentsItem;

    private JMenuItem deleteCpCommentsItem;

    private JMenuItem anonymizeItem;

    private JMenu measurementMenu;

    private JMenuItem distanceItem;

    private JMenuItem perimeterItem;

    private JMenuItem areaItem;

    private JMenuItem calibrateItem;

    private JMenu alignmentMenu;

    /**
     * Split buttons that close their ribbon groups. Each is added to the active document's
     * drop-down button list when first created, so it is tied to whichever document was active at
     * that moment.
     */
    private SplitButton shapeCommentsToolbar;

    private SplitButton textCommentsToolbar;

    private SplitButton textMarkupToolbar;

    private SplitButton alignmentToolbar;

    /**
     * Holds the Circle entry of the shape split button (see getCircleToolItem()). It is not the
     * tab menu's Open in New Window item, which is kept in openInNewWindowItem.
     */
    private JMenuItem openInNewWindowMenuItem;

    private JMenuItem squareToolItem;

    private JMenuItem lineToolItem;

    private JMenuItem arrowToolItem;

    private JMenuItem polygonToolItem;

    private JMenuItem cloudToolItem;

    private JMenuItem polylineToolItem;

    private JMenuItem pencilToolItem;

    private JMenuItem textBoxToolItem;

    private JMenuItem calloutToolItem;

    private JMenuItem stickyNoteToolItem;

    private JMenuItem typewriterToolItem;

    private JMenuItem highlightToolItem;

    private JMenuItem crossOutToolItem;

    private JMenuItem underlineToolItem;

    private JMenuItem squigglyToolItem;

    private JMenuItem replaceToolItem;

    private JMenuItem insertToolItem;

    private JMenuItem areaHighlighterToolItem;

    private JMenuItem distanceToolItem;

    private JMenuItem perimeterToolItem;

    private JMenuItem areaToolItem;

    private JMenuItem leftAlignItem;

    private JMenuItem centerAlignItem;

    private JMenuItem rightAlignItem;

    private JMenuItem topAlignItem;

    private JMenuItem middleAlignItem;

    private JMenuItem bottomAlignItem;

    private JMenuItem distributeHorizontalItem;

    private JMenuItem distributeVerticalItem;

    private JMenuItem alignWidthItem;

    private JMenuItem alignHeightItem;

    private JMenuItem alignBothItem;

    /**
     * Outer panel of the menu-bar layout. It holds the toolbar strip at the north and cardPanel at
     * the center.
     */
    private JPanel centerPanel;

    /**
     * Rubber stamp button that makes up the whole Rubber Stamps group.
     */
    private RubberStampToolTip rubberStampButton;

    private JMenu rubberStampsMenu;

    /**
     * Split button of the Measurement group. It lists distance, perimeter and area, but not the
     * tape measure that the group also holds.
     */
    private SplitButton measurementToolbar;

    /**
     * Names given to the two separators in the alignment split button, so they can be found by
     * getName() among its entries.
     */
    public static final String ALIGN_SEPARATOR_1 = "AlignSep1";

    public static final String ALIGN_SEPARATOR_2 = "AlignSep2";

    /**
     * Set only in initialize()'s menu-bar branch (no ribbon, owner non-null). showCard() uses both
     * fields without checking them, so it must only be called in that layout.
     */
    protected JPanel cardPanel = null;
    protected CardLayout cardLayout = null;

    /**
     * Card names used with cardLayout. showCard() compares its argument with VIEWER_CARD by
     * reference.
     */
    protected static final String HOME_CARD = "HOME";
    protected static final String VIEWER_CARD = "VIEWER";

    /**
     * Plain flag behind isFingerModeOn() and setFingerModeOn(). Nothing in this class ties it to
     * the finger-mode button or check item.
     */
    private boolean fingerModeFlag = false;

    /**
     * Maps command keys such as "PMSingle" or "Highlight" to the button models shared by menus and
     * toolbars. registerButtonModels() fills it, and getButtonModelMap() returns it live.
     */
    protected HashMap<String, ButtonModel> buttonModels = new HashMap<String, ButtonModel>();

    /**
     * Non-null only in ribbon mode; see the note in initialize(). Many methods branch on this
     * field to choose between ribbon and menu-bar behaviour.
     */
    private RibbonManager ribbonManager;

    /**
     * Passes true to the JRibbonFrame constructor. options and owner are stored before
     * initialize() runs because everything it builds reads them; either may be null.
     */
    public MainFrame(DocumentTabController owner, ViewerController options) {
        super(true);
        this.options = options;
        this.owner = owner;

        // Both maps are read once here and never refreshed. With options null they stay null, and
        // getRulerPrefs() then returns null for either argument.
        rulerPrefs = this.options != null ? this.options.getDockedLayout() : null;
        rulerPrefsAlt = this.options != null ? this.options.getFloatingLayout() : null;
        
        initialize(this.owner);
    }

    /**
     * Creates the root pane. Space typed in text components is consumed, and
     * Ctrl+S triggers Save As while Save is disabled and no ribbon is used.
     */
    @Override
    protected JRootPane createRootPane() {
        // An anonymous JRootPane subclass filters key bindings before the normal lookup. Only
        // processKeyBinding is overridden; the rest of the root pane behaves as usual.
        JRootPane root = new JRootPane() {
            @Override
            protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
                // Returning true marks the key as handled, so a space typed in a text field never
                // fires the root pane's own or window-wide bindings. The text component still
                // receives the character itself.
                if (e.getSource() instanceof JTextComponent && ks.getKeyCode() == KeyEvent.VK_SPACE) {
                    return true;
                }
                // Only in the menu-bar layout and only while Save is disabled, Ctrl+S is
                // redirected to the Save As button. KeyStroke instances are shared, so the
                // reference comparison matches that stroke. Returning false after the click lets
                // normal processing continue.
                if ( ribbonManager == null && !getSaveItem().isEnabled() && ks == KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK)) {
                    getSaveAsButton().doClick();
                    return false;
                }
                return super.processKeyBinding(ks, e, condition, pressed);
            }
        }; 

        // The root pane is made opaque so it paints its whole background.
        root.setOpaque(true);
        return root;
    }

    /**
     * This method initializes this frame
     */
    private void initialize(DocumentTabController owner) {
        // Button models are registered only when options is present, and before ribbonManager is
        // assigned. Any document created during registration therefore sees ribbonManager as null.
        if ( options != null ) {
            registerButtonModels();
        }

        // A RibbonManager exists only when options is non-null and is in ribbon mode (isRibbonMode()).
        // Every later ribbonManager == null test picks the menu-bar and card-panel layout instead.
        ribbonManager = (options != null && options.isRibbonMode()) ? new RibbonManager(this, owner) : null;
        
        // On platforms other than Mac the window gets the book icon at three sizes, and the
        // platform picks the size it needs. On Mac the icon list is cleared instead.
        if (!Platform.isMac()) {
            Vector<Image> images = new Vector<Image>();

            // The boolean passed to BookIcon2 is whether this frame is also a StudioMenuBar. The
            // same variant is used for all three sizes.
            images.add(new BookIcon2(this instanceof StudioMenuBar, 16).toImage()); //loads the 16x16 image
            images.add(new BookIcon2(this instanceof StudioMenuBar, 32).toImage()); //loads the 32x32 image
            images.add(new BookIcon2(this instanceof StudioMenuBar, 48).toImage()); //loads the 48x48 image
            setIconImages(images);
        } else {
            setIconImages(null);
        }

        // Where FlatLaf reports full-window-content support, these root pane properties let the
        // content extend under a transparent macOS title bar.
        if (SystemInfo.isMacFullWindowContentSupported) {
            getRootPane().putClientProperty( "apple.awt.fullWindowContent", true);
            getRootPane().putClientProperty( "apple.awt.transparentTitleBar", true);
        }

        // A menu bar is installed in the menu-bar layout, and also on Mac in ribbon mode, where
        // the menu bar is kept as well.
        if (ribbonManager == null || Platform.isMac()) {
            setJMenuBar(getMainMenuBar());
        }

        // A close request on its own neither hides nor disposes the frame. Closing is left to
        // whatever window listeners are registered.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // Ribbon mode puts the viewer panel straight into the frame's content pane, with no cards
        // and no toolbar strip.
        if (ribbonManager != null) {
            add(getViewerPanel());
        } else if (owner != null) {
            centerPanel = new JPanel(new BorderLayout());
            
            JPanel p = new JPanel(new BorderLayout());
            
            // The tab strip is added only when a tab pane exists. The pane's own tab area is then
            // hidden so tabs appear only once.
            if (getTabbedPaneOrNull() != null) {
                p.add(getTabToolbar(), BorderLayout.NORTH);
                // The strip lists the tabs in place of the tab pane's own tab area.
                getTabPane().setHideTabArea(true);
            }
            
            // The dynamic toolbar sits below the tab strip. The whole north panel stays above the
            // cards.
            p.add(getDynamicPanel(), BorderLayout.CENTER);

            centerPanel.add(p, BorderLayout.NORTH);
            
            // Two cards share the center: the home view and the viewer. Which one is visible is
            // controlled only through showCard().
            cardLayout = new CardLayout();
            cardPanel = new JPanel(cardLayout);
            cardPanel.add(getHomeView(), HOME_CARD);
            
            // The viewer card wraps viewerPanel, whose center is either the tab pane or the lone
            // document.
            viewerCard = new JPanel(new BorderLayout());
            viewerCard.add(getViewerPanel(), BorderLayout.CENTER);
            cardPanel.add(viewerCard, VIEWER_CARD);
            
            centerPanel.add(cardPanel, BorderLayout.CENTER);

            add(centerPanel, BorderLayout.CENTER);
            
            // The ribbon's feature search field is hidden in this layout, and the ribbon is
            // refreshed to match.
            getJtfFeatureSearch().setVisible(false);
            getRibbon().updateUI();
            
            // Startup shows the viewer card. This also runs showChosenToolbar() and shows the tab
            // strip.
            showCard(VIEWER_CARD);
        }
        
        // Focus policy that sends keyboard focus into the document instead of leaving it on ribbon
        // or toolbar controls.
        setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
            @Override
            public Component getFirstComponent(Container aContainer) {
                // A null container is rejected, as the focus-traversal contract requires.
                if (aContainer == null) {
                    throw new IllegalArgumentException("aContainer cannot be null");
                }
                
                // In ribbon mode, when the File task is selected and its feature panel is showing,
                // that panel receives first focus instead of the document.
                if (getRibbonManager() != null && getRibbon().getSelectedTask() == getRibbonManager().getFileTask() &&
                        owner.getMenuLayout().getFeatureHandler().getPanel().isShowing()) {
                    return owner.getMenuLayout().getFeatureHandler().getPanel();
                }

                // Otherwise the active document's content pane receives first focus. The default
                // policy is used only when there is no active document yet.
                if (activeTab != null) {
                    return activeTab.getRootPane().getContentPane();
                }
                
                // Reached only while activeTab is still null, before any document has been
                // created.
                return super.getFirstComponent(aContainer);
            }
            
            @Override
            public Component getComponentAfter(Container aContainer, Component aComponent) {
                // Tabbing out of the feature search field or out of any ToolbarTextField jumps
                // back into the active document rather than to the next ribbon control.
                if (activeTab != null && 
                        ((getRibbon() != null && aComponent == getJtfFeatureSearch()) || 
                         (aComponent instanceof ToolbarTextField))) {
                    return activeTab.getRootPane().getContentPane();
                }
                
                return super.getComponentAfter(aContainer, aComponent);
            }
        });
    }

    /**
     * Returns the live map, not a copy, so changes made through it are seen by everything else
     * that reads the map.
     */
    public HashMap<String, ButtonModel> getButtonModelMap() {
        return buttonModels;
    }

    /**
     * Registers the button models by their keys.
     */
    protected void registerButtonModels() {
        // Menu check items are registered first under their command keys. Each getter creates its
        // item if needed, so this step also builds those items.
        buttonModels.put("HighlightFields", getHighlightFieldsItem().getModel());
        buttonModels.put("ToggleGrid", getShowGridItem().getModel());
        buttonModels.put("ToggleRulers", getShowRulersItem().getModel());
        buttonModels.put("hidecomments", getHideAllCommentsItem().getModel());
        buttonModels.put("invertcolors", getInvertColorsItem().getModel());
        buttonModels.put("PMSingle", getSinglePageItem().getModel());
        buttonModels.put("PMContinuous", getSinglePageContinuousItem().getModel());
        buttonModels.put("PMFacing", getFacingPageItem().getModel());
        buttonModels.put("PMFacingCont", getFacingPageContinuousItem().getModel());
        buttonModels.put("PMCover", getPageModeCoverItem().getModel());
        buttonModels.put("PMCoverContinuous", getPageModeCoverContinuousItem().getModel());
        buttonModels.put("showcomments", getCommentsPanelItem().getModel());
        buttonModels.put("ToggleReadMode", getEnableReadModeItem().getModel());
        buttonModels.put("ReadOutLoud", getReadOutLoudItem().getModel());
        buttonModels.put("ToggleFullscreenMode", getFullScreenItem().getModel());
        buttonModels.put("ToggleTouch", getFingerModeItem().getModel());
        buttonModels.put("panandzoom", getPanAndZoomItem().getModel());
        buttonModels.put("magrect", getZoomToolItem().getModel());
        buttonModels.put("showattach", getAttachmentsItem().getModel());
        buttonModels.put("showbookmarks", getBookmarksItem().getModel());
        buttonModels.put("showdestinations", getDestinationsItem().getModel());
        buttonModels.put("showlayers", getLayersItem().getModel());
        buttonModels.put("showpages", getPagesItem().getModel());
        buttonModels.put("showsecurity", getDocumentSecurityItem().getModel());
        buttonModels.put("showsignatures", getSignaturesItem().getModel());
        buttonModels.put("CursorPosition", getCursorPositionItem().getModel());
        buttonModels.put("EnhanceLines", getEnhanceLinesItem().getModel());

        // Entries from options replace any of the keys above that have the same name. The document
        // entries added below then replace any of options' entries with their keys.
        buttonModels.putAll(options.getButtonModels());

        // Requires options' map to contain a "MiniToolbar" model. It is selected from the stored
        // "MiniToolbar" setting, which defaults to whether full screen is on.
        buttonModels.get("MiniToolbar").setSelected( options.getRecentFiles().getBoolean("MiniToolbar", options.isFullScreen()));

        // getActiveDocument() creates the first document if none exists yet. The models registered
        // from here on belong to the buttons of the document that is active now.
        SelectToolbar tools = getActiveDocument().getSelectToolbar();
        // The annotation toolbar of the active document must be an AnnotationToolbar, or this cast
        // fails.
        AnnotationToolbar annotationTools = (AnnotationToolbar) getActiveDocument().getAnnotationToolbar();
        buttonModels.put("StopSelect", getActiveDocument().getStandardToolbar().getHandTool().getModel());
        buttonModels.put("StartSelect", getActiveDocument().getStandardToolbar().getSelectTool().getModel());
        buttonModels.put("editobjects", tools.getEditObjectsButton().getModel());
        buttonModels.put("snapshot", tools.getSnapshotButton().getModel());
        buttonModels.put("TypeWriter", annotationTools.getTypewriterButton().getModel());
        buttonModels.put("FreeText", annotationTools.getFreeTextButton().getModel());
        buttonModels.put("Callout", annotationTools.getCalloutButton().getModel());
        buttonModels.put("Note", annotationTools.getNoteButton().getModel());
        buttonModels.put("Caret", annotationTools.getCaretButton().getModel());
        buttonModels.put("Highlight", annotationTools.getHighlightButton().getModel());
        buttonModels.put("Underline", annotationTools.getUnderlineButton().getModel());
        buttonModels.put("StrikeOut", annotationTools.getStrikeOutButton().getModel());
        buttonModels.put("Squiggly", annotationTools.getSquigglyButton().getModel());
        buttonModels.put("StrikeOutTextEdit", annotationTools.getStrikeOutTextEditButton().getModel());
        buttonModels.put("Circle", annotationTools.getCircleButton().getModel());
        buttonModels.put("Square", annotationTools.getSquareButton().getModel());
        buttonModels.put("AreaHighlight", annotationTools.getAreaHighlightButton().getModel());
        buttonModels.put("Polyline", annotationTools.getPolylineButton().getModel());
        buttonModels.put("Polygon", annotationTools.getPolygonButton().getModel());
        buttonModels.put("Cloud", annotationTools.getCloudButton().getModel());
        buttonModels.put("Line", annotationTools.getLineButton().getModel());
        buttonModels.put("Arrow", annotationTools.getArrowButton().getModel());
        buttonModels.put("Pencil", annotationTools.getPencilButton().getModel());
        // The marker button lives on the document itself, so the active document must be a
        // NotesBean.
        buttonModels.put("Marker", ((NotesBean)getActiveDocument()).getMarkerButton().getModel());
        // Stamp, measurement, link and edit tools follow, all taken from the same annotation
        // toolbar as the markup tools above.
        buttonModels.put("Stamp", annotationTools.getStampButton().getModel());
        buttonModels.put("Distance", annotationTools.getDistanceButton().getModel());
        buttonModels.put("TapeMeasure", annotationTools.getTapeMeasureButton().getModel());
        buttonModels.put("Perimeter", annotationTools.getPerimeterButton().getModel());
        buttonModels.put("Area", annotationTools.getAreaButton().getModel());
        buttonModels.put("Link", annotationTools.getLinkButton().getModel());

        buttonModels.put("Sound", annotationTools.getSoundButton().getModel());
        buttonModels.put("ContentEdit", annotationTools.getContentEditButton().getModel());
        buttonModels.put("Redaction", annotationTools.getRedactionButton().getModel());
        // The loupe model comes from the document's zoom tools, not from the annotation toolbar.
        buttonModels.put("loupe", getActiveDocument().getZoomTools().getLoupeButton().getModel());
    }

    /**
     * Needs the card layout built by initialize()'s menu-bar branch. The tab strip is visible with
     * VIEWER_CARD and hidden with HOME_CARD; the test compares against the VIEWER_CARD constant by
     * reference.
     */
    public void showCard(String cardName) {
        cardLayout.show(cardPanel, cardName);
        showChosenToolbar();
        // getTabToolbar() returns null without a tab pane, so showCard() also needs a tab pane to
        // exist.
        getTabToolbar().setVisible(cardName == VIEWER_CARD);
    }

    /**
     * Shows over the viewer card the toolbar of the layout chosen with the new toolbar switch: the
     * new toolbar, or the classic toolbar's groups (built with the controls of the document shown,
     * each at its dock place) with the ribbon's switch that tries the new one (the home view has its
     * own); each switch shows the choice, and the Open button shown carries Open All from Folder.
     */
    public void showChosenToolbar() {
        // The choice is read from the owner's document options, so owner must be non-null. Because
        // viewerCard is read as well, the method needs the menu-bar layout.
        boolean newToolbar = owner.getDocumentOptions().isNewToolbar();
        // While the home card is showing, both the new toolbar and the ribbon's switch stay
        // hidden, whatever the choice.
        getDynamicPanel().setVisible(newToolbar && viewerCard.isVisible());
        getNewToolbarToggle().setVisible(!newToolbar && viewerCard.isVisible());
        // The classic groups hold the controls of the document they were built with; shown with
        // another one (another tab, or a file opened after Close All), they are built with its own
        if (!newToolbar && !panelList.isEmpty() && getActiveDocument().getToolbar().getFirstPageButton().getParent() != panelList.get(1)) {
            // Every group is detached and the list emptied, so the next step rebuilds all sixteen
            // groups with the current document's controls. For example, after switching from tab A
            // to tab B, B's first-page button is not inside group 1, so the rebuild runs.
            for (PageItem group : panelList) {
                group.detach();
            }
            panelList.clear();
        }
        // buildRibbonTasks() appends to panelList, so it runs only on an empty list; running it
        // otherwise would repeat every group.
        if (!newToolbar && panelList.isEmpty()) {
            buildRibbonTasks();
        }
        // Each group's visibility is set through the active document, so with the new toolbar
        // chosen every classic group is hidden.
        for (PageItem group : panelList) {
            getActiveDocument().setContainerVisible(group, !newToolbar);
        }
        // The page box, page count and zoom box have one parent each: the classic navigation and
        // zoom groups hold them while shown, the status bar and the new toolbar otherwise
        if (!panelList.isEmpty() && newToolbar) {
            ((com.solvalio.viewer.StatusBarViewer) getActiveDocument()).getNavigationBar().restorePageField();
            getDynamicPanel().refreshZoomPanel();
        } else if (!panelList.isEmpty()) {
            // The indexes follow buildRibbonTasks(). In group 1, after the first-page and
            // last-page buttons, the page field goes to position 2 and the count label to 3. In
            // group 4 the zoom field goes to position 2, after zoom out and zoom in.
            panelList.get(1).add(getActiveDocument().getToolbar().getPageNumberField(), 2);
            panelList.get(1).add(getActiveDocument().getToolbar().getPageCountLabel(), 3);
            panelList.get(4).add(getActiveDocument().getToolbar().getZoomField(), 2);
        }
        // Open All from Folder stands under the arrow of the Open button shown
        ((MenuGroup) (newToolbar ? getDynamicPanel().getOpenButton() : getOpenButton())).add(getOpenAllFromFolderItem());
        // Three switches are kept in step: the ribbon's, the new toolbar's navigation bar and the
        // home view's. toggleSilently() is called only on those whose selection differs from the
        // choice.
        for (com.solvalio.pdf.ui.NewToolbarToggle toggle : new com.solvalio.pdf.ui.NewToolbarToggle[] { getNewToolbarToggle(), getDynamicPanel().getNavigationBar(), getHomeView().getToggleButton() }) {
            if (toggle.isSelected() != newToolbar) {
                toggle.toggleSilently();
            }
        }
    }

    /**
     * Created once with this frame and the owner. Later calls return the same toolbar.
     */
    public com.solvalio.pdfStudio.gui.dynamic.ViewerToolbar getDynamicPanel() {
        if ( dynamicPanel == null ) {
            dynamicPanel = new com.solvalio.pdfStudio.gui.dynamic.ViewerToolbar(this, owner);
        }

        return dynamicPanel;
    }

    /**
     * Depends on getDynamicPanel(), so the dynamic panel is always created first if it does not
     * exist.
     */
    public com.solvalio.pdfStudio.gui.dynamic.FileToolbar getDynamicToolbar() {
        if ( dynamicToolbar == null ) {
            dynamicToolbar = new com.solvalio.pdfStudio.gui.dynamic.FileToolbar(owner, getDynamicPanel());
        }

        return dynamicToolbar;
    }

    /**
     * Returns null when there is no tab pane. getTabPane() used here never creates one, so this
     * must follow getTabbedPaneOrNull() to give a strip.
     */
    public DocumentTabStrip getTabToolbar() {
        if (tabToolbar == null && getTabPane() != null) {
            tabToolbar = new DocumentTabStrip(getTabPane());
        }

        return tabToolbar;
    }

    /**
     * Built lazily with the owner. It also provides the recent-documents list, the trial banner
     * and one of the new-toolbar switches.
     */
    public DynamicHomeView getHomeView() {
        if ( homePanel == null ) {
            homePanel = new DynamicHomeView(owner);
        }
        return homePanel;
    }

    /**
     * Null outside ribbon mode. It is also null during registerButtonModels(), which runs before
     * the field is assigned.
     */
    public RibbonManager getRibbonManager() {
        return ribbonManager;
    }

    /**
     * getTabbedPaneOrNull() builds the tab pane on its first call when the options allow one. The
     * result is the tab pane, or the lone active document when tabs are off.
     */
    public Component getCenterComponent() {
        return getTabbedPaneOrNull() == null ? getActiveDocument() : getTabPane();
    }

    /**
     * tabPane is only ever created with options non-null, so options is non-null when the second
     * test runs. A pane built for the non-classic layout while the tabbed view is off gives false.
     */
    public boolean isHelperActive() {
        return tabPane != null && options.getPreferences().isTabbedView();
    }

    /**
     * Built once: Open in New Window, a separator, Copy Path and Open Containing Folder, another
     * separator, then the four close items.
     */
    public JPopupMenu getTabPopupMenu() {
        if (tabPopupMenu == null) {
            tabPopupMenu = new JPopupMenu();
            tabPopupMenu.add(getOpenInNewWindowItem());
            tabPopupMenu.add(new JPopupMenu.Separator());
            tabPopupMenu.add(getCopyPathItem());
            tabPopupMenu.add(getOpenContainingFolderItem());
            tabPopupMenu.add(new JPopupMenu.Separator());
            tabPopupMenu.add(getCloseFileItem());
            tabPopupMenu.add(getCloseAllItem());
            tabPopupMenu.add(getCloseOthersItem());
            tabPopupMenu.add(getCloseAllToRightItem());
        }
        return tabPopupMenu;
    }

    /**
     * Each tab-menu item is a CommandMenuItem created on first call with a label from LabelBundle,
     * except Close, which uses the Localizer bundle.
     */
    public JMenuItem getOpenInNewWindowItem() {
        if (openInNewWindowItem == null) {
            openInNewWindowItem = new CommandMenuItem(LabelBundle.lookup.getString("OpenInNewWindow"));
        }
        return openInNewWindowItem;
    }

    public JMenuItem getCopyPathItem() {
        if (copyPathItem == null) {
            copyPathItem = new CommandMenuItem(LabelBundle.lookup.getString("CopyPath"));
        }
        return copyPathItem;
    }

    public JMenuItem getOpenContainingFolderItem() {
        if (openContainingFolderItem == null) {
            openContainingFolderItem = new CommandMenuItem(LabelBundle.lookup.getString("OpenContainingFolder"));
        }
        return openContainingFolderItem;
    }

    /**
     * Uses the same "Close" label as getCloseItem(), but it is a separate instance that belongs to
     * the tab popup, not to the File menu.
     */
    public JMenuItem getCloseFileItem() {
        if (closeFileItem == null) {
            closeFileItem = new CommandMenuItem(Localizer.bundle.getString("Close"));
        }
        return closeFileItem;
    }

    public JMenuItem getCloseAllItem() {
        if (closeAllItem == null) {
            closeAllItem = new CommandMenuItem(LabelBundle.lookup.getString("CloseAll"));
        }
        return closeAllItem;
    }

    public JMenuItem getCloseOthersItem() {
        if (closeOthersItem == null) {
            closeOthersItem = new CommandMenuItem(LabelBundle.lookup.getString("CloseOthers"));
        }
        return closeOthersItem;
    }

    public JMenuItem getCloseAllToRightItem() {
        if (closeAllToRightItem == null) {
            closeAllToRightItem = new CommandMenuItem(LabelBundle.lookup.getString("CloseAllToRight"));
        }
        return closeAllToRightItem;
    }

    /**
     * Plain accessor. Unlike getTabbedPaneOrNull() it never creates the pane, and it returns null
     * until that method has built one.
     */
    public DocumentTabbedPane getTabPane() {
        return tabPane;
    }

    /**
     * Returns null without options, or when the tabbed view is off and the classic layout is on.
     * For example, tabbed off with classic on gives null, while tabbed off with classic off builds
     * a pane holding the single document.
     */
    protected JideTabbedPane getTabbedPaneOrNull() {

        if (options == null || (!options.getPreferences().isTabbedView() && options.getPreferences().isClassicLayout())) {
            return null;
        }

        if (tabPane == null) {
            tabPane = new DocumentTabbedPane(options);
            // Tabs are compact only in the menu-bar layout. ribbonManager must already be assigned
            // when this first runs, which holds for the calls made from initialize().
            if (ribbonManager == null) {
                tabPane.setCompactTabs(true);
            }

            // The active document becomes tab 0 with an empty title. getActiveDocument() creates
            // it here if needed.
            tabPane.addTab("", getActiveDocument());

            // Every change of selection, including one caused by adding or removing a tab, runs
            // onTabChanged().
            tabPane.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    onTabChanged();
                }
            });
        }

        return tabPane;
    }

    /**
     * Runs from the tab pane's change listener. Until activeTab is reassigned below,
     * getActiveDocument() still returns the document being left, so the first steps tidy that
     * document up.
     */
    protected void onTabChanged() {
        // Finish the tool in use on the previous document.
        AnnotationTool h = ((PageView) getActiveDocument().getRootPane().getGlassPane()).getActiveTool();

        // If a tool is active on the old document it is deactivated. Otherwise the stored tool
        // preference records "editobjects" or "StopSelect", depending on the old document's
        // edit-objects button.
        if (h != null) {
            h.deactivate();
        } else {
            options.getPreferences().selectTool(getActiveDocument().getSelectToolbar().getEditObjectsButton().isSelected() ? "editobjects" : "StopSelect");
        }

        ((NotesBean) getActiveDocument()).setSyncEnabled(false);

        // A selected magnifier button on the old document is clicked once, which turns the
        // magnifier off before the switch.
        if (getActiveDocument().getZoomTools().getMagnifierButton().isSelected()) {
            getActiveDocument().getZoomTools().getMagnifierButton().doClick();
        }

        // From here on activeTab, and therefore getActiveDocument(), is the newly selected tab.
        // The cast requires every tab component to be a NotesViewer.
        activeTab = (NotesViewer) tabPane.getSelectedComponent();

        // The new document's handler is attached to it. In the menu-bar layout it is also
        // installed, right below.
        LicenseManager.getHandler(activeTab).attach(activeTab);

        if (ribbonManager == null) {
            LicenseManager.install(activeTab);
        }

        // The window title is refreshed for the new document before the menu states are synced.
        options.refreshTitle();

        // Page-mode check items and Highlight Fields are set from the new document's own settings.
        syncPageLayoutSelection();

        // Hide All Comments is the inverse of the new document's comments visibility. For example,
        // visible comments leave the item unchecked.
        getHideAllCommentsItem().setSelected(!activeTab.isCommentsVisible());

        // The Invert Colors check follows the new document, which must be a NotesBean for this
        // cast.
        getInvertColorsItem().setSelected(((NotesBean)activeTab).isInvertColors());
        
        // Deferred with invokeLater, so the request runs after this change event has been handled.
        // The lambda reads activeTab when it runs, not when it is queued.
        // The keys go to the viewer of the tab shown, or to its selected comment, as after an undo.
        SwingUtilities.invokeLater(() -> ((NotesSelection) activeTab.getSelection()).focusSelection());
    }

    /**
     * Lists documents in tab order. Without a tab pane the list holds only the active document,
     * created if needed. A new Vector is built on each call, so changing it does not change the
     * tabs.
     */
    public Vector<NotesViewer> getTabbedDocuments() {
        Vector<NotesViewer> v = new Vector<NotesViewer>();
        if (getTabPane() != null) {
            for (int i = 0; i < getTabPane().getTabCount(); i++) {
                v.add((NotesViewer) getTabPane().getComponentAt(i));
            }
        } else {
            v.add(getActiveDocument());
        }
        return v;
    }

    /** The open documents in tab order, as getTabbedDocuments(). */
    public Vector<NotesViewer> getOpenDocuments() {
        return getTabbedDocuments();
    }

    /** The document of the selected tab, as getActiveDocument(). */
    public NotesViewer getActiveViewer() {
        return getActiveDocument();
    }

    /**
     * One of several aliases, alongside getActiveViewer(), that return getActiveDocument()
     * unchanged.
     */
    public NotesViewer getViewer() {
        return getActiveDocument();
    }

    /**
     * Same as getDocumentCount(). It returns 1 when there is no tab pane.
     */
    public int getTabCount() {
        return getDocumentCount();
    }

    /**
     * Does nothing without a tab pane. Selecting a different tab fires the change listener and so
     * runs onTabChanged().
     */
    public void setActiveDocument(NotesViewer d) {
        if (getTabPane() != null)
            getTabPane().setSelectedComponent(d);
    }

    /**
     * With tabs, true when d is one of the tab components. Without tabs, true only when d is the
     * active document itself, compared by reference.
     */
    public boolean isDocumentOpen(NotesViewer d) {
        if (getTabPane() != null) {
            if (getTabPane().indexOfComponent(d) != -1) {
                return true;
            } else {
                return false;
            }
        } else if (getActiveDocument() == d) {
            return true;
        }

        return false;
    }

    /**
     * Counts tabs, or reports 1 when there is no tab pane, because the single active document is
     * then always open.
     */
    public int getDocumentCount() {
        return getTabPane() != null ? getTabPane().getTabCount() : 1;
    }

    /**
     * True as soon as any one document is modified, provided more than one is open. For example,
     * three tabs with only the second modified give true, while a single modified document gives
     * false.
     */
    public boolean hasMultipleTabsWithChanges() {
        if (getDocumentCount() > 1) {
            for (NotesViewer tab : getTabbedDocuments()) {
                // Documents without a reader are skipped. Any reader found must be a
                // PdfDocumentReader for the modified check.
                if (tab.getDocumentReader() != null) {
                    if (((PdfDocumentReader) tab.getDocumentReader()).isModified()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Without a tab pane nothing is closed. d must be a tab of the pane, because its index from
     * indexOfComponent() is passed on as is.
     */
    public void closeDocument(NotesViewer d) {
        if (getTabPane() != null) {
            removeDocumentAt(getTabPane().indexOfComponent(d));
        }
    }

    /**
     * Closes whichever tab is selected, and only when a tab pane exists.
     */
    public void closeSelectedDocument() {
        if (getTabPane() != null) {
            removeDocumentAt(getTabPane().getSelectedIndex());
        }
    }

    private void removeDocumentAt(int index) {
        if (getTabPane() != null) {
            getTabPane().removeTabAt(index);
        }
    }

    /**
     * Needs a tab pane. It creates a document, which takes over the active document's handler in
     * configureDocument(), adds it as the last tab, applies the sync preference, then selects it,
     * which runs onTabChanged().
     */
    public NotesViewer addNewTab() {
        NotesViewer d = createDocument();

        // Until the selection below, getActiveDocument() still returns the previously selected
        // document. The sync preference on the next line is therefore applied to d directly.
        getTabPane().addTab("", d);

        ((NotesBean)d).setSyncEnabled(options.getPreferences().isSyncEnabled());

        // Index tabCount - 1 is the tab just added. For example, with three tabs this selects
        // index 2.
        getTabPane().setSelectedIndex(getTabPane().getTabCount() - 1);
        
        // Once a second tab exists, dragging over a tab selects it.
        if (getTabPane().getTabCount() == 2) {
            // Looks among the tab pane's children for the scrollable tab viewport and puts the
            // drop target on that viewport's first child.
            for (int i = 0; i < getTabPane().getComponents().length; i++)
                if (getTabPane().getComponents()[i] instanceof BasicJideTabbedPaneUI.ScrollableTabViewport) {
                    new DropTarget(((BasicJideTabbedPaneUI.ScrollableTabViewport) getTabPane().getComponents()[i]).getComponents()[0], new DropTargetAdapter() {
                        @Override
                        public void dragOver(DropTargetDragEvent e) {
                            // Each drag-over is rejected, so the tab area never accepts the drop.
                            // The only effect is selecting the tab under the pointer.
                            e.rejectDrag();
                            int tabIndex = getTabPane().getTabAtLocation(e.getLocation().x, e.getLocation().y);
                            // -1 means the pointer is not over a tab. The tab that is already
                            // selected is not selected again, which avoids a needless change
                            // event.
                            if (tabIndex != -1 && tabIndex != getTabPane().getSelectedIndex()) {
                                getTabPane().setSelectedIndex(tabIndex);
                            }
                        }
                
                        // Dropping does nothing, since every drag-over was rejected.
                        @Override
                        public void drop(DropTargetDropEvent e) {
                        }
                    });
                }
        }

        return d;
    }

    /**
     * This method initializes the viewer panel
     *
     * @return javax.swing.JPanel
     */
    public JPanel getViewerPanel() {
        // Built only once. Its center component is chosen by getCenterComponent(), which may
        // create the tab pane as a side effect.
        if (viewerPanel == null) {
            viewerPanel = new JPanel();
            // The child is added with the BorderLayout.CENTER constraint, which PanelLayout
            // receives because it is the panel's layout.
            viewerPanel.setLayout(new PanelLayout(viewerPanel, 1));
            viewerPanel.add(getCenterComponent(), BorderLayout.CENTER);

            // In ribbon mode the active document's navigator panel is asked for once. The return
            // value is not used.
            if (ribbonManager != null) {
                getActiveDocument().getNavigatorPanel();
            }
        }

        return viewerPanel;
    }

    /**
     * Appends sixteen groups to panelList, built mostly from the active document's controls; each
     * control's parent becomes its group, as showChosenToolbar() checks. Call it only on an empty
     * list, as showChosenToolbar() does, or the groups repeat.
     */
    protected void buildRibbonTasks() {
        // Post-increment numbers the groups from 0, so File gets 0, Navigation 1, and Finger Mode
        // 15.
        int pageCount = 0;

        PageItem fileTask = new PageItem(pageCount++);
        fileTask.setName(Localizer.bundle.getString("File"));

        // The File group uses this frame's own Open, Save, Save As and Print buttons, not the
        // document's.
        fileTask.add(getOpenButton());
        fileTask.add(getSaveButton());
        fileTask.add(getSaveAsButton());
        fileTask.add(getPrintButton());

        panelList.add(fileTask);

        PageItem displayTask = new PageItem(pageCount++);
        displayTask.setName(LabelBundle.lookup.getString("Navigation"));
        // Navigation order is first page, last page, page field (position 2), page count (position
        // 3), previous and next. showChosenToolbar() puts the field and the label back at those
        // positions.
        displayTask.add(getActiveDocument().getToolbar().getFirstPageButton());
        displayTask.add(getActiveDocument().getToolbar().getLastPageButton());
        displayTask.add(getActiveDocument().getToolbar().getPageNumberField());
        displayTask.add(getActiveDocument().getToolbar().getPageCountLabel());
        displayTask.add(getActiveDocument().getToolbar().getPreviousPageButton());
        displayTask.add(getActiveDocument().getToolbar().getNextPageButton());

        // The view history buttons are what getPrevButton() and getNextButton() return, which the
        // view history enables. Both stay null until this method runs.
        previousPageSlot = getActiveDocument().getToolbar().getPreviousViewButton();
        nextPageSlot = getActiveDocument().getToolbar().getNextViewButton();

        panelList.add(displayTask);

        // Page Fit group: actual size, fit width and fit page from the document toolbar.
        PageItem overave = new PageItem(pageCount++);
        overave.setName(LabelBundle.lookup.getString("PageFit"));
        overave.add(getActiveDocument().getToolbar().getActualSizeButton());
        overave.add(getActiveDocument().getToolbar().getFitWidthButton());
        overave.add(getActiveDocument().getToolbar().getFitPageButton());
        panelList.add(overave);

        PageItem rotateTask = new PageItem(pageCount++);
        rotateTask.setName(Messages.bundle.getString("Rotation"));
        rotateTask.add(getActiveDocument().getToolbar().getRotateClockwiseButton());
        rotateTask.add(getActiveDocument().getToolbar().getRotateCounterclockwiseButton());
        panelList.add(rotateTask);

        // Zoom group: zoom out, zoom in, the zoom field at position 2, then the loupe and
        // magnifier from the document's zoom tools.
        PageItem zoomTask = new PageItem(pageCount++);
        zoomTask.setName(Messages.bundle.getString("Zoom"));
        zoomTask.add(getActiveDocument().getToolbar().getZoomOutButton());
        zoomTask.add(getActiveDocument().getToolbar().getZoomInButton());
        zoomTask.add(getActiveDocument().getToolbar().getZoomField());
        zoomTask.add(getActiveDocument().getZoomTools().getLoupeButton());
        zoomTask.add(getActiveDocument().getZoomTools().getMagnifierButton());
        panelList.add(zoomTask);

        // Document group. It exists to hold the document's own Save and Print buttons, which stay
        // hidden.
        PageItem focusTask = new PageItem(pageCount++);
        focusTask.setName(Localizer.bundle.getString("Document"));

        focusTask.add(getActiveDocument().getToolbar().getSaveButton());

        // The document's own Save and Print buttons are placed in the Document group but hidden.
        // getSaveButtonSlot() and getPrintSlot() return them.
        getActiveDocument().getToolbar().getSaveButton().setVisible(false);

        focusTask.add(getActiveDocument().getToolbar().getPrintButton());

        // Print is hidden the same way as Save, so the Document group shows nothing of its own.
        getActiveDocument().getToolbar().getPrintButton().setVisible(false);

        printSlot = getActiveDocument().getToolbar().getPrintButton();
        saveButtonSlot = getActiveDocument().getToolbar().getSaveButton();

        panelList.add(focusTask);

        // Standard group: the hand and select tools, the snapshot tool, and the search button.
        PageItem actionTasks = new PageItem(pageCount++);
        actionTasks.setName(Localizer.bundle.getString("Standard"));
        actionTasks.add(getActiveDocument().getStandardToolbar().getHandTool());
        actionTasks.add(getActiveDocument().getStandardToolbar().getSelectTool());
        actionTasks.add(getActiveDocument().getSelectToolbar().getSnapshotButton());

        actionTasks.add(getActiveDocument().getToolbar().getSearchButton());

        panelList.add(actionTasks);

        // SectionItem groups get their split button both as a member and as the drop-down, plus a
        // default label. Text Comments is the only one of the five section groups that cannot
        // collapse.
        PageItem textAnnotationTasks = new SectionItem(pageCount++);
        textAnnotationTasks.setName(LabelBundle.lookup.getString("TextComments"));
        textAnnotationTasks.add(getActiveDocument().getAnnotationToolbar().getNoteButton());
        textAnnotationTasks.add(getActiveDocument().getAnnotationToolbar().getTypewriterButton());
        textAnnotationTasks.add(getActiveDocument().getAnnotationToolbar().getFreeTextButton());
        textAnnotationTasks.add(getActiveDocument().getAnnotationToolbar().getCalloutButton());
        textAnnotationTasks.add(getTextCommentsToolbar());
        
        ((SectionItem)textAnnotationTasks).setDropDownButton(getTextCommentsToolbar());
        ((SectionItem)textAnnotationTasks).setDefaultLabel(Localizer.bundle.getString("TextBox"));
        ((SectionItem)textAnnotationTasks).setCollapsible(false);

        panelList.add(textAnnotationTasks);

        // Shape Comments holds eight shape buttons and then its split button, and it can collapse.
        PageItem areaAnnotationTasks = new SectionItem(pageCount++);
        areaAnnotationTasks.setName(LabelBundle.lookup.getString("ShapeComments"));
        areaAnnotationTasks.add(getActiveDocument().getAnnotationToolbar().getCircleButton());
        areaAnnotationTasks.add(getActiveDocument().getAnnotationToolbar().getArrowButton());
        areaAnnotationTasks.add(getActiveDocument().getAnnotationToolbar().getLineButton());
        areaAnnotationTasks.add(getActiveDocument().getAnnotationToolbar().getSquareButton());
        areaAnnotationTasks.add(getActiveDocument().getAnnotationToolbar().getPencilButton());
        areaAnnotationTasks.add(getActiveDocument().getAnnotationToolbar().getPolygonButton());
        areaAnnotationTasks.add(getActiveDocument().getAnnotationToolbar().getCloudButton());
        areaAnnotationTasks.add(getActiveDocument().getAnnotationToolbar().getPolylineButton());
        areaAnnotationTasks.add(getShapeCommentsToolbar());
        
        ((SectionItem)areaAnnotationTasks).setDropDownButton(getShapeCommentsToolbar());
        ((SectionItem)areaAnnotationTasks).setDefaultLabel(Localizer.bundle.getString("Square"));
        ((SectionItem)areaAnnotationTasks).setCollapsible(true);

        panelList.add(areaAnnotationTasks);

        // Text Markup holds seven markup buttons, including the area highlight, and then its split
        // button.
        PageItem textComments = new SectionItem(pageCount++);
        textComments.setName(Messages.bundle.getString("TextMarkup"));
        textComments.add(getActiveDocument().getAnnotationToolbar().getHighlightButton());
        textComments.add(getActiveDocument().getAnnotationToolbar().getStrikeOutButton());
        textComments.add(getActiveDocument().getAnnotationToolbar().getUnderlineButton());
        textComments.add(getActiveDocument().getAnnotationToolbar().getSquigglyButton());
        textComments.add(getActiveDocument().getAnnotationToolbar().getStrikeOutTextEditButton());
        textComments.add(getActiveDocument().getAnnotationToolbar().getCaretButton());
        textComments.add(getActiveDocument().getAnnotationToolbar().getAreaHighlightButton());
        textComments.add(getTextMarkupToolbar());
        
        ((SectionItem)textComments).setDropDownButton(getTextMarkupToolbar());
        ((SectionItem)textComments).setDefaultLabel(Localizer.bundle.getString("HighlightText"));
        ((SectionItem)textComments).setCollapsible(true);

        panelList.add(textComments);

        // Measurement holds distance, perimeter, area and tape measure, and then its split button,
        // whose default label is Area.
        PageItem measurementComments = new SectionItem(pageCount++);
        measurementComments.setName(Messages.bundle.getString("Measurement"));
        measurementComments.add(getActiveDocument().getAnnotationToolbar().getDistanceButton());
        measurementComments.add(getActiveDocument().getAnnotationToolbar().getPerimeterButton());
        measurementComments.add(getActiveDocument().getAnnotationToolbar().getAreaButton());
        measurementComments.add(getActiveDocument().getAnnotationToolbar().getTapeMeasureButton());
        measurementComments.add(getMeasurementToolbar());
        
        ((SectionItem)measurementComments).setDropDownButton(getMeasurementToolbar());
        ((SectionItem)measurementComments).setDefaultLabel(Localizer.bundle.getString("Area"));
        ((SectionItem)measurementComments).setCollapsible(true);

        panelList.add(measurementComments);

        // A plain group whose only member is the rubber stamp button.
        PageItem rubberStamps = new PageItem(pageCount++);
        rubberStamps.setName(LabelBundle.lookup.getString("RubberStamps"));

        rubberStamps.add(getRubberStampToolbar());

        panelList.add(rubberStamps);

        // Alignment takes eleven buttons from the navigator panel: three horizontal, three
        // vertical, two distribute and three same-size buttons.
        PageItem alignTasks = new SectionItem(pageCount++);
        alignTasks.setName(Messages.bundle.getString("Alignment"));
        alignTasks.add(getActiveDocument().getNavigatorPanel().getAlignLeftButton());
        alignTasks.add(getActiveDocument().getNavigatorPanel().getAlignCenterButton());
        alignTasks.add(getActiveDocument().getNavigatorPanel().getAlignRightButton());

        alignTasks.add(getActiveDocument().getNavigatorPanel().getAlignTopButton());
        alignTasks.add(getActiveDocument().getNavigatorPanel().getAlignMiddleButton());
        alignTasks.add(getActiveDocument().getNavigatorPanel().getAlignBottomButton());

        alignTasks.add(getActiveDocument().getNavigatorPanel().getDistributeHorizontallyButton());
        alignTasks.add(getActiveDocument().getNavigatorPanel().getDistributeVerticallyButton());
        alignTasks.add(getActiveDocument().getNavigatorPanel().getSameWidthButton());

        alignTasks.add(getActiveDocument().getNavigatorPanel().getSameHeightButton());

        alignTasks.add(getActiveDocument().getNavigatorPanel().getSameSizeButton());

        // The alignment split button closes the group and also serves as its drop-down, with Left
        // as its default label.
        alignTasks.add(getAlignmentToolbar());
        
        ((SectionItem)alignTasks).setDropDownButton(getAlignmentToolbar());
        ((SectionItem)alignTasks).setDefaultLabel(Localizer.bundle.getString("Left"));
        ((SectionItem)alignTasks).setCollapsible(true);

        panelList.add(alignTasks);

        PageItem propertyTasks = new PageItem(pageCount++);
        // The listener reacts only to PARENT_CHANGED, that is, when the group is moved into or out
        // of a container.
        propertyTasks.addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(HierarchyEvent e) {
                if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) {
                    // Tell the controls whether they are shown in another window.
                    Window w = SwingUtilities.windowForComponent(getActiveDocument().getSidebar().getFillColorButton());

                    // No window yet (w null) counts as being on the ribbon. If the fill color
                    // button ends up in another window, w differs from this frame and
                    // setFloating(true) is called.
                    boolean ribbonVisible = MainFrame.this == w || w == null;
                    getActiveDocument().getSidebar().setFloating(!ribbonVisible);
                }
            }
        });
        // Named "Properties - Appearance" from two bundle strings. It holds the stroke color, fill
        // color, line style and opacity buttons.
        propertyTasks.setName(Messages.bundle.getString("Properties") + " - " + Messages.bundle.getString("Appearance"));

        propertyTasks.add(getActiveDocument().getSidebar().getStrokeColorButton());
        propertyTasks.add(getActiveDocument().getSidebar().getFillColorButton());
        propertyTasks.add(getActiveDocument().getSidebar().getLineStyleButton());
        propertyTasks.add(getActiveDocument().getSidebar().getOpacityButton());
        panelList.add(propertyTasks);

        PageItem textSettingsTasks = new PageItem(pageCount++);
        // Same check as the appearance group, but based on the text color button from
        // getThumbnails().
        textSettingsTasks.addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(HierarchyEvent e) {
                if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) {
                    // Tell the controls whether they are shown in another window.
                    Window w = SwingUtilities.windowForComponent(getActiveDocument().getThumbnails().getTextColorButton());

                    // Only this frame, or no window at all, counts as on the ribbon. Any other
                    // window marks the text controls as floating.
                    boolean ribbonVisible = MainFrame.this == w || w == null;
                    getActiveDocument().getThumbnails().setFloating(!ribbonVisible);
                }
            }
        });
        textSettingsTasks.setName(Messages.bundle.getString("Properties") + " - " + Localizer.bundle.getString("Text"));

        textSettingsTasks.add(getActiveDocument().getThumbnails().getFontNameBox());
        textSettingsTasks.add(getActiveDocument().getThumbnails().getFontSizeBox());
        textSettingsTasks.add(getActiveDocument().getThumbnails().getTextColorButton());
        textSettingsTasks.add(getActiveDocument().getThumbnails().getBoldButton());
        textSettingsTasks.add(getActiveDocument().getThumbnails().getItalicButton());
        textSettingsTasks.add(getActiveDocument().getThumbnails().getUnderlineButton());
        textSettingsTasks.add(getActiveDocument().getThumbnails().getStrikethroughButton());
        textSettingsTasks.add(getActiveDocument().getThumbnails().getAlignmentButton());
        panelList.add(textSettingsTasks);

        // Last group, index 15. It holds only the finger-mode toggle button.
        PageItem fingerMode = new PageItem(pageCount++);
        fingerMode.setName(LabelBundle.lookup.getString("FingerMode"));
        fingerMode.add(getFingerModeButton());
        panelList.add(fingerMode);
    }

    /**
     * Sorts a shallow copy, so panelList keeps its build order. options must be non-null, and the
     * map chosen may be null when it was missing from options.
     */
    @SuppressWarnings("unchecked")
    public Vector<PageItem> getSortedPanels() {
        Vector<PageItem> temp = (Vector<PageItem>) panelList.clone();
        // In full screen, groups are ordered by the map from getFloatingLayout(); otherwise by the map
        // from getDockedLayout(). getRulerPrefs() uses the same choice.
        Collections.sort(temp, new PageOrderComparator(options.isFullScreen() ? rulerPrefsAlt : rulerPrefs));
        return temp;
    }

    /**
     * @param isFullScreen
     * @return
     */
    public PageMap getRulerPrefs(boolean isFullScreen) {
        // true selects the map read from getFloatingLayout(), false the one from getDockedLayout(). Both are
        // null when options was null.
        return isFullScreen ? rulerPrefsAlt : rulerPrefs;
    }

    /**
     * Returns the live list, so callers see groups added or cleared by showChosenToolbar().
     */
    public Vector<PageItem> getPanelList() {
        return panelList;
    }

    /**
     * One PageInfo per group, in build order and not in sorted order.
     */
    public Vector<PageInfo> getPanelDescriptors() {
        Vector<PageInfo> v = new Vector<PageInfo>();

        for (PageItem p : panelList) {
            v.add(p.getInfo());
        }

        return v;
    }

    /**
     * Creates a document on first use, so the result is never null. Creating it does not add a
     * tab.
     */
    public NotesViewer getActiveDocument() {
        if (activeTab == null) {
            activeTab = createDocument();
        }
        return activeTab;
    }

    /**
     * Builds a DocumentWindow bound to these options and this frame, then runs configureDocument()
     * on it. It neither adds a tab nor changes activeTab.
     */
    protected NotesViewer createDocument() {
        DocumentWindow documentWindow = new DocumentWindow(options, this);
        configureDocument(documentWindow);
        return documentWindow;
    }

    protected final void configureDocument(NotesViewer nv) {
        // Initial bounds of 715 by 530 at (10, 10), used until a layout resizes the document.
        nv.setBounds(new Rectangle(10, 10, 715, 530));
        // A 1-pixel line along the top edge only, in the theme's tab-pane border color.
        nv.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("PDFDocTabbedPane.borderColor")));
        
        // Without options the document keeps its own default colors and smoothing.
        if (options != null) {
            nv.setInvertColors(options.getPreferences().isInvertColors());
            ViewerUtil.applyTextSmoothing(nv, options.getPreferences().getTextSmoothing());
            ViewerUtil.applyImageSmoothing(nv, options.getPreferences().getImageSmoothing());
            ViewerUtil.applyLineSmoothing(nv, options.getPreferences().getLineSmoothing());
        }

        // The three toolbars are taken out of the document's own layout so their buttons can be
        // placed in the groups. Each toolbar must have a parent at this point, or getParent()
        // returns null.
        nv.getToolbar().getParent().remove(nv.getToolbar());
        
        nv.getAnnotationToolbar().getParent().remove(nv.getAnnotationToolbar());
        
        nv.getSelectToolbar().getParent().remove(nv.getSelectToolbar());

        // Hand the active document's handler over to the new document.
        if (activeTab != null) {
            LicenseManager.setHandler(nv, LicenseManager.getHandler(activeTab));

            // Only in the menu-bar layout, the navigator is linked to the active document's one
            // and the dynamic panel applies its options. This step is skipped for the first
            // document, while activeTab is still null.
            if (ribbonManager == null) {
                LicenseManager.linkNavigator(nv, activeTab.getNavigatorPanel());
                
                getDynamicPanel().applyOptions(nv);                
            }
        }
    }

    /**
     * The active document must be a NotesBean for this cast.
     */
    public NotesToolbar getDocumentFormatter() {
        // The active document must be a NotesBean.
        return ((NotesBean) getActiveDocument()).getToolbar();
    }

    /**
     * Same cast as getDocumentFormatter(). It returns the model of the selected document only.
     */
    public PdfDocumentReader getDocumentModel() {
        return ((NotesBean) getActiveDocument()).getDocumentModel();
    }

    /**
     * This method initializes the main menu bar
     *
     * @return javax.swing.JMenuBar
     */
    protected JMenuBar getMainMenuBar() {
        if (menuBar == null) {
            menuBar = new JMenuBar();
            
            // Except on Mac, FlatLaf styles the menu bar as part of the title bar.
            if (!Platform.isMac()) {
                menuBar.putClientProperty("FlatLaf.styleClass", "titleBar");
            }
            
            // Menu order is File, Edit, View, Comments, Forms, Window, Help, and Buy Now last.
            menuBar.add(getFileMenu());
            menuBar.add(getEditMenu());

            menuBar.add(getViewMenu());
            menuBar.add(getCommentsMenu());
            menuBar.add(getFormsMenu());
            menuBar.add(getWindowMenu());

            menuBar.add(getHelpMenu());

            menuBar.add(getBuyNowMenu());
        }

        return menuBar;
    }

    /**
     * Label is the "BuyNow" text plus "!" in red. The menu is created hidden, and nothing in this
     * class shows it.
     */
    public JMenu getBuyNowMenu() {
        if (buyNowMenu == null) {
            buyNowMenu = new JMenu(LabelBundle.lookup.getString("BuyNow") + "!");
            buyNowMenu.setForeground(Color.red);

            // The Buy Now item is put inside the menu only on Mac and Linux. Elsewhere the menu is
            // empty.
            if (Platform.isMac() || Platform.isLinux()) {
                buyNowMenu.add(getBuyNowItem());
            }

            buyNowMenu.setVisible(false);
        }

        return buyNowMenu;
    }

    public JMenuItem getBuyNowItem() {
        if (buyNowItem == null) {
            buyNowItem = new CommandMenuItem(LabelBundle.lookup.getString("BuyNow") + "!");
            buyNowItem.setForeground(Color.red);
        }

        return buyNowItem;
    }

    /**
     * Undo and Redo, Create Bookmark, the two searches, the Select Text submenu and Drag/Scroll
     * Page, with Preferences added only when not on Mac.
     */
    public JMenu getEditMenu() {
        if (editMenu == null) {
            editMenu = new JMenu(Messages.bundle.getString("Edit"));
            editMenu.add(getUndoItem());
            editMenu.add(getRedoItem());
            editMenu.addSeparator();

            editMenu.add(getCreateBookmarkItem());

            editMenu.addSeparator();

            editMenu.add(getSearchTextItem());
            editMenu.add(getAdvancedSearchItem());
            editMenu.addSeparator();
            editMenu.add(getSelectTextMenu());
            editMenu.add(getDragScrollPageItem());

            if (!Platform.isMac()) {
                editMenu.addSeparator();
                editMenu.add(getPreferencesItem());
            }
        }

        return editMenu;
    }

    /**
     * Built once, so conditions tested here, such as whether reading aloud is available, are
     * frozen at first call.
     */
    public JMenu getViewMenu() {
        if (viewMenu == null) {
            viewMenu = new JMenu(Messages.bundle.getString("View"));
            viewMenu.add(getPanelsMenu());
            
            // Customize Toolbars appears only in ribbon mode.
            if (ribbonManager != null) {
                viewMenu.add(getCustomizeToolbarsItem());
            }
            
            viewMenu.addSeparator();

            viewMenu.add(getEnableReadModeItem());
            viewMenu.add(getFullScreenItem());
            viewMenu.add(getFingerModeItem());
            
            viewMenu.addSeparator();
            viewMenu.add(getRulersGridsMenu());
            viewMenu.add(getMenuSeparator());
            viewMenu.add(getRotateViewMenu());
            viewMenu.add(getZoomMenu());
            viewMenu.add(getPageLayoutMenu());
            viewMenu.addSeparator();

            viewMenu.add(getNavigationMenu());

            viewMenu.addSeparator();
            viewMenu.add(getInvertColorsItem());
            // The Read Out Loud submenu is left out when ReadAloud.isAvailable() is false at build
            // time.
            if (ReadAloud.isAvailable()) {
                viewMenu.add(getReadOutLoudMenu());
            }
        }

        return viewMenu;
    }
    
    /**
     * Seven panel check items, then a separator, then the Comments panel item.
     */
    public JMenu getPanelsMenu() {
        if (panelsMenu == null) {
            panelsMenu = new JMenu(LabelBundle.lookup.getString("Panels"));
            panelsMenu.add(getAttachmentsItem());
            panelsMenu.add(getBookmarksItem());
            panelsMenu.add(getDestinationsItem());
            panelsMenu.add(getLayersItem());
            panelsMenu.add(getPagesItem());
            panelsMenu.add(getDocumentSecurityItem());
            panelsMenu.add(getSignaturesItem());

            panelsMenu.addSeparator();
            panelsMenu.add(getCommentsPanelItem());
        }

        return panelsMenu;
    }

    /**
     * Six page-mode check items. The page-settings group keeps exactly one of them checked.
     */
    protected JMenu getPageLayoutMenu() {
        if (pageLayoutMenu == null) {
            pageLayoutMenu = new JMenu(Localizer.bundle.getString("PageLayout"));
            pageLayoutMenu.add(getSinglePageItem());
            pageLayoutMenu.add(getSinglePageContinuousItem());
            pageLayoutMenu.add(getFacingPageItem());
            pageLayoutMenu.add(getFacingPageContinuousItem());
            pageLayoutMenu.add(getPageModeCoverItem());
            pageLayoutMenu.add(getPageModeCoverContinuousItem());
        }

        return pageLayoutMenu;
    }

    /**
     * Maps the numeric page mode to a check item. For example, mode 3 checks Facing Page
     * Continuous, and mode 0 checks Single Page Continuous.
     */
    public void syncPageLayoutSelection() {
        switch (getActiveDocument().getPageMode()) {
            case 0:
                getSinglePageContinuousItem().setSelected(true);
                break;
            case 1:
                getSinglePageItem().setSelected(true);
                break;
            case 2:
                getFacingPageItem().setSelected(true);
                break;
            case 3:
                getFacingPageContinuousItem().setSelected(true);
                break;
            case 4:
                getPageModeCoverItem().setSelected(true);
                break;
            case 5:
                getPageModeCoverContinuousItem().setSelected(true);
                break;
            // Modes outside 0 to 5 leave the current check as it was.
            default:
                break;
        }

        // Forms
        getHighlightFieldsItem().setSelected(getActiveDocument().isHighlightFields());
    }

    /**
     * Holds only Show Rulers and Show Grid. The Enhance Lines and Cursor Position items are
     * created but added to no menu here.
     */
    public JMenu getRulersGridsMenu() {
        if (rulersGridsMenu == null) {
            rulersGridsMenu = new JMenu(LabelBundle.lookup.getString("RulersGrids"));
            rulersGridsMenu.add(getShowRulersItem());
            rulersGridsMenu.add(getShowGridItem());
        }

        return rulersGridsMenu;
    }
    
    /**
     * The same separator instance is returned on every call, so adding it a second time moves it.
     */
    public JSeparator getMenuSeparator() {
        if (menuSeparator == null) {
            menuSeparator = new JPopupMenu.Separator();
        }
        return menuSeparator;
    }

    /**
     * Returns showRulersItemCopy, not showRulersItem, which holds the Close All item.
     */
    public JCheckBoxMenuItem getShowRulersItem() {
        if (showRulersItemCopy == null) {
            showRulersItemCopy = new JCheckBoxMenuItem(LabelBundle.lookup.getString("ShowRulers"));
        }

        return showRulersItemCopy;
    }

    public JCheckBoxMenuItem getShowGridItem() {
        if (showGridItem == null) {
            showGridItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("ShowGrid"));
        }

        return showGridItem;
    }

    /**
     * Enhance Lines and Cursor Position exist so their models can be registered under
     * "EnhanceLines" and "CursorPosition".
     */
    public JCheckBoxMenuItem getEnhanceLinesItem() {
        if (enhanceLinesItem == null) {
            enhanceLinesItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("EnhanceLines"));
        }

        return enhanceLinesItem;
    }

    public JCheckBoxMenuItem getCursorPositionItem() {
        if (cursorPositionItem == null) {
            cursorPositionItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("CursorPosition"));
        }
        
        return cursorPositionItem;
    }

    public JMenu getSelectTextMenu() {
        if (selectTextMenu == null) {
            selectTextMenu = new JMenu(Localizer.bundle.getString("SelectText"));
            selectTextMenu.add(getSelectTextCursorItem());
            selectTextMenu.add(getSelectTextRectangleItem());
            selectTextMenu.addSeparator();
            selectTextMenu.add(getSelectAllItem());
            selectTextMenu.add(getDeselectAllItem());
        }

        return selectTextMenu;
    }

    public JMenuItem getSelectTextCursorItem() {
        if (selectTextCursorItem == null) {
            // The label joins two bundles, as in "Select Text (Cursor)". The rectangle variant
            // below does the same with "Rectangle".
            selectTextCursorItem = new CommandMenuItem(Localizer.bundle.getString("SelectText") + " (" + LabelBundle.lookup.getString("Cursor") + ")");
        }

        return selectTextCursorItem;
    }

    public JMenuItem getSelectTextRectangleItem() {
        if (selectTextRectangleItem == null) {
            selectTextRectangleItem = new CommandMenuItem(Localizer.bundle.getString("SelectText") + " (" + LabelBundle.lookup.getString("Rectangle") + ")");
        }

        return selectTextRectangleItem;
    }

    public JMenuItem getSelectAllItem() {
        if (selectAllItem == null) {
            selectAllItem = new CommandMenuItem(LabelBundle.lookup.getString("SelectAll"));
        }

        return selectAllItem;
    }

    public JMenuItem getDeselectAllItem() {
        if (deselectAllItem == null) {
            deselectAllItem = new CommandMenuItem(LabelBundle.lookup.getString("DeselectAll"));
        }

        return deselectAllItem;
    }

    /**
     * Item labelled from "DragScrollPage", added last to the Edit menu after the Select Text
     * submenu.
     */
    public JMenuItem getDragScrollPageItem() {
        if (dragScrollPageItem == null) {
            dragScrollPageItem = new CommandMenuItem(Localizer.bundle.getString("DragScrollPage"));
        }

        return dragScrollPageItem;
    }

    public JMenuItem getNextPageItem() {
        if (nextPageItem == null) {
            nextPageItem = new CommandMenuItem(Localizer.bundle.getString("NextPage"));
        }

        return nextPageItem;
    }

    public JMenuItem getPreviousPageItem() {
        if (previousPageItem == null) {
            previousPageItem = new CommandMenuItem(Localizer.bundle.getString("PreviousPage"));
        }

        return previousPageItem;
    }

    /**
     * First, previous, next and last page, a separator, then previous and next view.
     */
    public JMenu getNavigationMenu() {
        if (navigationMenu == null) {
            navigationMenu = new JMenu(LabelBundle.lookup.getString("Navigation"));
            navigationMenu.add(getFirstPageItem());
            navigationMenu.add(getPreviousPageItem());
            navigationMenu.add(getNextPageItem());
            navigationMenu.add(getLastPageItem());
            navigationMenu.addSeparator();
            navigationMenu.add(getPreviousViewItem());
            navigationMenu.add(getNextViewItem());
        }

        return navigationMenu;
    }

    public JMenuItem getFirstPageItem() {
        if (firstPageItem == null) {
            firstPageItem = new CommandMenuItem(Localizer.bundle.getString("FirstPage"));
        }

        return firstPageItem;
    }

    public JMenuItem getLastPageItem() {
        if (lastPageItem == null) {
            lastPageItem = new CommandMenuItem(Localizer.bundle.getString("LastPage"));
        }

        return lastPageItem;
    }

    public AbstractButton getPrevButton() {
        return previousPageSlot;
    }

    public AbstractButton getNextButton() {
        return nextPageSlot;
    }

    /**
     * Previous View and Next View are created disabled. Nothing here enables them.
     */
    public JMenuItem getPreviousViewItem() {
        if (previousViewItem == null) {
            previousViewItem = new CommandMenuItem(Localizer.bundle.getString("PreviousView"));
            previousViewItem.setEnabled(false);
        }

        return previousViewItem;
    }

    public JMenuItem getNextViewItem() {
        if (nextViewItem == null) {
            nextViewItem = new CommandMenuItem(Localizer.bundle.getString("NextView"));
            nextViewItem.setEnabled(false);
        }

        return nextViewItem;
    }

    /**
     * Shared group for the six page-mode items. It is created by whichever page-mode getter runs
     * first.
     */
    public NotifyingButtonGroup getPageSettings() {
        if (pageSettingsManager == null) {
            pageSettingsManager = new NotifyingButtonGroup();
        }

        return pageSettingsManager;
    }

    public JCheckBoxMenuItem getSinglePageContinuousItem() {
        if (singlePageContinuousItem == null) {
            singlePageContinuousItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("SinglePageContinuous"));
            getPageSettings().add(singlePageContinuousItem);
            // The first item created is marked selected in the group, so Single Page Continuous is
            // the default page-mode check.
            getPageSettings().setSelected(singlePageContinuousItem.getModel(), true);
        }

        return singlePageContinuousItem;
    }

    /**
     * The other page-mode items only join the group and start unchecked.
     */
    public JCheckBoxMenuItem getSinglePageItem() {
        if (singlePageItem == null) {
            singlePageItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("SinglePage"));
            getPageSettings().add(singlePageItem);
        }

        return singlePageItem;
    }

    public JCheckBoxMenuItem getFacingPageItem() {
        if (facingPageItem == null) {
            facingPageItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("FacingPage"));
            getPageSettings().add(facingPageItem);
        }

        return facingPageItem;
    }

    public JCheckBoxMenuItem getFacingPageContinuousItem() {
        if (facingPageContinuousItem == null) {
            facingPageContinuousItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("FacingPageContinuous"));
            getPageSettings().add(facingPageContinuousItem);
        }

        return facingPageContinuousItem;
    }

    public JCheckBoxMenuItem getPageModeCoverItem() {
        if (pageModeCoverItem == null) {
            pageModeCoverItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("PageModeCover"));
            getPageSettings().add(pageModeCoverItem);
        }

        return pageModeCoverItem;
    }

    public JCheckBoxMenuItem getPageModeCoverContinuousItem() {
        if (pageModeCoverContinuousItem == null) {
            pageModeCoverContinuousItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("PageModeCoverContinuous"));
            getPageSettings().add(pageModeCoverContinuousItem);
        }

        return pageModeCoverContinuousItem;
    }

    /**
     * Actual Size, Fit to Width, Fit to Page, then the Zoom To submenu.
     */
    public JMenu getZoomMenu() {
        if (zoomMenu == null) {
            zoomMenu = new JMenu(Messages.bundle.getString("Zoom"));
            zoomMenu.add(this.getZoomActualItem());
            zoomMenu.add(getFitToWidthItem());
            zoomMenu.add(getFitToPageItem());
            zoomMenu.add(getZoomToMenu());
        }

        return zoomMenu;
    }

    public JMenuItem getZoomActualItem() {
        if (actualSizeItem == null) {
            actualSizeItem = new CommandMenuItem(Localizer.bundle.getString("ActualSize"));
        }

        return actualSizeItem;
    }

    public JMenuItem getFitToWidthItem() {
        if (fitToWidthItem == null) {
            fitToWidthItem = new CommandMenuItem(Localizer.bundle.getString("FitToWidth"));
        }

        return fitToWidthItem;
    }

    public JMenuItem getFitToPageItem() {
        if (fitToPageItem == null) {
            fitToPageItem = new CommandMenuItem(Localizer.bundle.getString("FitToPage"));
        }

        return fitToPageItem;
    }

    public JMenu getZoomToMenu() {
        if (zoomToMenu == null) {
            zoomToMenu = new JMenu(Localizer.bundle.getString("ZoomTo"));

            // Thirteen preset levels, from 6400% down to 10%, each a separate menu item whose text
            // is the percentage. No listener is attached here.
            String s[] = {"6400%", "3200%", "1600%", "800%", "400%", "200%", "150%", "125%", "100%", "75%", "50%", "25%", "10%"};

            for (int i = 0; i < s.length; i++) {
                CommandMenuItem zoomItem = new CommandMenuItem(s[i]);
                zoomToMenu.add(zoomItem);
            }
        }

        return zoomToMenu;
    }

    public JCheckBoxMenuItem getInvertColorsItem() {
        if (invertColorsItem == null) {
            invertColorsItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("InvertColors"));

            // With options present, the item starts checked when the inverted-colors preference is
            // on. onTabChanged() later follows each document.
            if (options != null) {
                invertColorsItem.setSelected(options.getPreferences().isInvertColors());
            }
        }

        return invertColorsItem;
    }

    /**
     * Each panel check item starts unchecked. registerButtonModels() shares its model under the
     * matching key, for example bookmarks under "showbookmarks".
     */
    public JCheckBoxMenuItem getBookmarksItem() {
        if (bookmarksItem == null) {
            bookmarksItem = new JCheckBoxMenuItem(Localizer.bundle.getString("Bookmarks"));
        }

        return bookmarksItem;
    }

    public JCheckBoxMenuItem getPagesItem() {
        if (pagesItem == null) {
            pagesItem = new JCheckBoxMenuItem(Localizer.bundle.getString("Pages"));
        }

        return pagesItem;
    }

    public JCheckBoxMenuItem getAttachmentsItem() {
        if (attachmentsItem == null) {
            attachmentsItem = new JCheckBoxMenuItem(Localizer.bundle.getString("Attachments"));
        }

        return attachmentsItem;
    }

    public JCheckBoxMenuItem getCommentsPanelItem() {
        if (commentsPanelItem == null) {
            commentsPanelItem = new JCheckBoxMenuItem(Localizer.bundle.getString("Comments"));
        }

        return commentsPanelItem;
    }

    public JCheckBoxMenuItem getLayersItem() {
        if (layersItem == null) {
            layersItem = new JCheckBoxMenuItem(Localizer.bundle.getString("Layers"));
        }

        return layersItem;
    }

    public JCheckBoxMenuItem getSignaturesItem() {
        if (signaturesItem == null) {
            signaturesItem = new JCheckBoxMenuItem(Localizer.bundle.getString("Signatures"));
        }

        return signaturesItem;
    }

    public JCheckBoxMenuItem getDestinationsItem() {
        if (destinationsItem == null) {
            destinationsItem = new JCheckBoxMenuItem(Localizer.bundle.getString("Destinations"));
        }

        return destinationsItem;
    }

    public JCheckBoxMenuItem getDocumentSecurityItem() {
        if (documentSecurityItem == null) {
            documentSecurityItem = new JCheckBoxMenuItem(Localizer.bundle.getString("DocumentSecurity"));
        }

        return documentSecurityItem;
    }

    /**
     * This method initializes the file menu
     *
     * @return javax.swing.JMenu
     */
    public JMenu getFileMenu() {
        // Built once, with mnemonic F: Open, Open from URL, the save items, the close items with
        // Revert, Document Properties, the print items, and Exit.
        if (fileMenu == null) {
            fileMenu = new JMenu(Localizer.bundle.getString("File"));
            fileMenu.setMnemonic(KeyEvent.VK_F);
            fileMenu.add(getOpenItem());
            
            // Open from URL is left out when Platform.isMacAppStore() is true.
            // setRecentFilesVisible() then finds no place to insert the recent menu.
            if (!Platform.isMacAppStore()) {
                fileMenu.add(getOpenFromUrlItem());
            }

            fileMenu.addSeparator();

            fileMenu.add(getSaveItem());
            fileMenu.add(getSaveAsItem());
            fileMenu.add(getSaveAllItem());
            fileMenu.addSeparator();

            fileMenu.add(getCloseItem());
            fileMenu.add(getCloseAllFilesItem());
            fileMenu.add(getRevertItem());
            fileMenu.addSeparator();

            fileMenu.add(getDocumentPropertiesItem());

            fileMenu.addSeparator();

            fileMenu.add(getPrintItem());
            fileMenu.add(getPrintAllItem());

            if (!Platform.isMac()) {
                fileMenu.addSeparator();
                fileMenu.add(getExitItem());
            }

            // Pressing, releasing or clicking the File menu ends any edit in progress on the
            // active document while Save is disabled. The active document must be a DocumentWindow
            // for the cast.
            fileMenu.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (!getSaveButton().isEnabled()) {
                        ((DocumentWindow) getActiveDocument()).finishEditing(false);
                    }
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    if (!getSaveButton().isEnabled()) {
                        ((DocumentWindow) getActiveDocument()).finishEditing(false);
                    }
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    if (!getSaveButton().isEnabled()) {
                        ((DocumentWindow) getActiveDocument()).finishEditing(false);
                    }
                }
            });
        }

        return fileMenu;
    }

    public JMenuItem getOpenItem() {
        if (openItem == null) {
            openItem = new CommandMenuItem(Localizer.bundle.getString("Open"));
        }

        return openItem;
    }

    /**
     * The OWNER_KEY client property points back to this frame. The menu is not in the File menu
     * until setRecentFilesVisible(true) puts it there.
     */
    public ToolMenu2 getRecentFilesMenu() {
        if (recentFilesMenu == null) {
            recentFilesMenu = new ToolMenu2();
            recentFilesMenu.putClientProperty(RecentDocList.OWNER_KEY, this);
            recentFilesMenu.setText(LabelBundle.lookup.getString("OpenRecent"));
        }

        return recentFilesMenu;
    }

    /**
     * The home view's recent-documents list, as a listener of the recent-files list: each change
     * refills it with the list's documents, newest first.
     */
    public com.solvalio.pdfStudio.ribbon.RecentFilesListener getRecentFilesPanel() {
        // A fresh listener object is returned on each call. It holds no state and reads the home
        // view when it fires.
        return new com.solvalio.pdfStudio.ribbon.RecentFilesListener() {
            @Override
            public void recentFilesChanged(RecentDocList recentFiles) {
                Vector<com.solvalio.pdfStudio.util.RecentFileAction> items = new Vector<com.solvalio.pdfStudio.util.RecentFileAction>();
                // Items are passed in the list's index order, starting from index 0.
                for (int i = 0; i < recentFiles.getCount(); i++) {
                    items.add(recentFiles.getAction(i));
                }
                getHomeView().setRecentItems(items);
            }
        };
    }

    /**
     * The item that turns reading aloud on; the speech options passed to the sound player.
     */
    public JCheckBoxMenuItem getSpeechOptions() {
        return getReadOutLoudItem();
    }

    /**
     * Clears the ribbon's quick search: the text of the feature search field.
     */
    public void removeQuickSearch() {
        getJtfFeatureSearch().setText(""); //$NON-NLS-1$
    }

    /**
     * Starts disabled. The root pane's Ctrl+S handling reads this item's enabled state.
     */
    public JMenuItem getSaveItem() {
        if (saveAsItem == null) {
            saveAsItem = new CommandMenuItem(Localizer.bundle.getString("Save"));
            saveAsItem.setEnabled(false);
        }

        return saveAsItem;
    }

    /**
     * Labelled "SaveAs" plus "...". It is stored in tileItemHolder.
     */
    public JMenuItem getSaveAsItem() {
        if (tileItemHolder == null) {
            tileItemHolder = new CommandMenuItem(Localizer.bundle.getString("SaveAs") + "...");
        }

        return tileItemHolder;
    }

    /**
     * The File menu's Save All. getSaveAllItemAlt() returns a different instance with the same
     * label.
     */
    public JMenuItem getSaveAllItem() {
        if (saveAllSecondItem == null) {
            saveAllSecondItem = new CommandMenuItem(LabelBundle.lookup.getString("SaveAll"));
        }

        return saveAllSecondItem;
    }

    /**
     * Revert uses mnemonic R. It sits with the close items in the File menu.
     */
    public JMenuItem getRevertItem() {
        if (revertItem == null) {
            revertItem = new CommandMenuItem(Messages.bundle.getString("Revert"));
            revertItem.setMnemonic(KeyEvent.VK_R);
        }

        return revertItem;
    }

    /**
     * The File menu's Close, stored in closeDocumentItem. It is separate from the tab menu's
     * Close.
     */
    public JMenuItem getCloseItem() {
        if (closeDocumentItem == null) {
            closeDocumentItem = new CommandMenuItem(Localizer.bundle.getString("Close"));
        }

        return closeDocumentItem;
    }

    public JMenuItem getPreferencesItem() {
        if (preferencesItem == null) {
            preferencesItem = new CommandMenuItem(LabelBundle.lookup.getString("Preferences"));
        }

        return preferencesItem;
    }

    public JMenuItem getCustomizeToolbarsItem() {
        if (customizeToolbarsItem == null) {
            customizeToolbarsItem = new CommandMenuItem(LabelBundle.lookup.getString("CustomizeToolbars"));
        }

        return customizeToolbarsItem;
    }

    /**
     * Stored in the field named showRulersItem. It is the File menu's Close All, separate from the
     * tab menu's Close All.
     */
    public JMenuItem getCloseAllFilesItem() {
        if (showRulersItem == null) {
            showRulersItem = new CommandMenuItem(LabelBundle.lookup.getString("CloseAll"));
        }

        return showRulersItem;
    }

    /**
     * Exit uses mnemonic X, and the File menu adds it only on platforms other than Mac.
     */
    public JMenuItem getExitItem() {
        if (exitItem == null) {
            exitItem = new CommandMenuItem(LabelBundle.lookup.getString("Exit"));
            exitItem.setMnemonic(KeyEvent.VK_X);
        }

        return exitItem;
    }

    /**
     * This method initializes the help menu
     *
     * @return javax.swing.JMenu
     */
    protected JMenu getHelpMenu() {
        if (helpMenu == null) {
            helpMenu = new JMenu(Messages.bundle.getString("Help"));

            // The update check item needs all of the following: not sandboxed, options null or
            // not the Windows Store build, and not the Xodo edition.
            if (!Platform.isMacAppStore() && (options == null || !MainWindowApi.isWindowsStoreVersion()) && !Platform.isXodoEdition()) {
                helpMenu.add(getCheckForUpdatesItem());
            }

            // Off Mac, About ends the menu, preceded by a separator unless
            // MainWindowApi.isWindowsStoreVersion() is true. On a Mac where the update item is
            // also left out, the Help menu stays empty.
            if (!Platform.isMac()) {

                if (!MainWindowApi.isWindowsStoreVersion()) {
                    helpMenu.addSeparator();
                }

                helpMenu.add(getAboutItem());
            }
        }

        return helpMenu;
    }

    /**
     * This method initializes the about menu item
     *
     * @return javax.swing.JMenuItem
     */
    public JMenuItem getAboutItem() {
        // The About item carries a BoxIcon scaled from 16, and uses mnemonic A.
        if (aboutItem == null) {
            aboutItem = new CommandMenuItem(LabelBundle.lookup.getString("AboutPDFStudioViewer"), new BoxIcon(ThemeSettings.scale(16), true));
            aboutItem.setMnemonic(KeyEvent.VK_A);
        }

        return aboutItem;
    }

    /**
     * Gets the menu item used to check for updates.
     *
     * @return the menu item used to check for updates.
     */
    public JMenuItem getCheckForUpdatesItem() {
        if (checkForUpdatesItem == null) {
            checkForUpdatesItem = new CommandMenuItem(LabelBundle.lookup.getString("CheckForUpdatesMenuLabel"));
        }

        return checkForUpdatesItem;
    }

    /**
     * This method initializes viewCommentsListItem
     *
     * @return javax.swing.JCheckBoxMenuItem
     */
    public JCheckBoxMenuItem getViewCommentsListItem() {
        // Created unchecked, with a label from "ViewCommentsList". It is placed last but one in
        // the Comments menu.
        if (viewCommentsListItem == null) {
            viewCommentsListItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("ViewCommentsList"));
        }

        return viewCommentsListItem;
    }

    /**
     * Registered under "hidecomments". onTabChanged() sets it to the inverse of the selected
     * document's comments visibility.
     */
    public JCheckBoxMenuItem getHideAllCommentsItem() {
        if (hideAllCommentsItem == null) {
            hideAllCommentsItem = new JCheckBoxMenuItem(Messages.bundle.getString("HideAllComments"));
        }

        return hideAllCommentsItem;
    }

    /**
     * This method initializes the forms menu
     *
     * @return javax.swing.JMenu
     */
    protected JMenu getFormsMenu() {
        // Reset Fields, then the Highlight Fields check item.
        if (formsMenu == null) {
            formsMenu = new JMenu(LabelBundle.lookup.getString("Forms"));
            formsMenu.add(getResetFieldsItem());

            formsMenu.add(getHighlightFieldsItem());
        }

        return formsMenu;
    }

    public JMenuItem getResetFieldsItem() {
        if (resetFieldsItem == null) {
            resetFieldsItem = new CommandMenuItem(LabelBundle.lookup.getString("ResetFields"));
        }

        return resetFieldsItem;
    }

    /**
     * This method initializes printItem
     *
     * @return javax.swing.JMenuItem
     */
    public JMenuItem getPrintItem() {
        // Print and Print All are plain command items. The File menu lists them after Document
        // Properties.
        if (printItem == null) {
            printItem = new CommandMenuItem(Localizer.bundle.getString("Print"));
        }

        return printItem;
    }

    /**
     * This method initializes printAllItem
     *
     * @return javax.swing.JMenuItem
     */
    public JMenuItem getPrintAllItem() {
        if (printAllItem == null) {
            printAllItem = new CommandMenuItem(LabelBundle.lookup.getString("PrintAll"));
        }

        return printAllItem;
    }

    /**
     * Null until buildRibbonTasks() has run. It then returns the first document's hidden Save
     * button.
     */
    public AbstractButton getSaveButtonSlot() {
        return saveButtonSlot;
    }

    public AbstractButton getPrintSlot() {
        return printSlot;
    }

    /**
     * Gets the menu item used for undoing a change.
     *
     * @return the menu item used for undoing a change.
     */
    public JMenuItem getUndoItem() {
        if (undoItem == null) {
            undoItem = new CommandMenuItem(Messages.bundle.getString("Undo"));
        }

        return undoItem;
    }

    /**
     * Gets the menu item used for re-doing a change.
     *
     * @return the menu item used for re-doing a change.
     */
    public JMenuItem getRedoItem() {
        if (redoItem == null) {
            redoItem = new CommandMenuItem(Messages.bundle.getString("Redo"));
        }

        return redoItem;
    }

    /**
     * @param top the edit that would be undone, or null
     */
    public void updateUndoState(UndoEdit top) {
        // Enabled only when there is an edit to undo. With an edit named "Move" the label becomes
        // "Undo Move"; with no edit, or a name ColorUtil.isEmpty reports as empty, it stays
        // "Undo".
        getUndoItem().setEnabled(top != null);
        getUndoItem().setText(Messages.bundle.getString("Undo") + (top != null && !ColorUtil.isEmpty(top.getName()) ? " " + top.getName() : ""));

        // Outside the classic layout, the dynamic panel's undo control follows the same enabled
        // state.
        if (!owner.getDocumentOptions().isClassicLayout()) {
            getDynamicPanel().setUndoEnabled(top != null);
        }

    }

    /**
     * @param top the edit that would be redone, or null
     */
    public void updateRedoState(UndoEdit top) {
        // Mirrors updateUndoState(). For example, an edit named "Delete" gives "Redo Delete", and
        // null gives a disabled "Redo".
        getRedoItem().setEnabled(top != null);
        getRedoItem().setText(Messages.bundle.getString("Redo") + (top != null && !ColorUtil.isEmpty(top.getName()) ? " " + top.getName() : ""));

        if (!owner.getDocumentOptions().isClassicLayout()) {
            getDynamicPanel().setRedoEnabled(top != null);
        }
    }

    public JMenuItem getCreateBookmarkItem() {
        if (createBookmarkItem == null) {
            createBookmarkItem = new CommandMenuItem(Messages.bundle.getString("CreateBookmark"));
        }

        return createBookmarkItem;
    }

    public JMenuItem getSearchTextItem() {
        if (searchTextItem == null) {
            searchTextItem = new CommandMenuItem(Localizer.bundle.getString("SearchText"));
        }

        return searchTextItem;
    }

    public JMenuItem getAdvancedSearchItem() {
        if (advancedSearchItem == null) {
            advancedSearchItem = new CommandMenuItem(Localizer.bundle.getString("AdvancedSearch"));
        }

        return advancedSearchItem;
    }

    /**
     * This method initializes the comments menu
     *
     * @return javax.swing.JMenu
     */
    public JMenu getCommentsMenu() {
        // Four tool submenus, the Alignment submenu, the delete and anonymize items, then the two
        // comment-list check items.
        if (commentsMenu == null) {
            commentsMenu = new JMenu(Localizer.bundle.getString("Comments"));
            commentsMenu.add(getTextCommentsMenu());
            commentsMenu.add(getShapeCommentsMenu());
            commentsMenu.add(getTextMarkupMenu());
            commentsMenu.add(getMeasurementMenu());

            commentsMenu.addSeparator();

            commentsMenu.add(getAnnotationsMenu());

            commentsMenu.addSeparator();

            commentsMenu.add(getDeleteCpCommentsItem());
            commentsMenu.add(getDeleteCommentsItem());
            commentsMenu.add(getAnonymizeItem());
            commentsMenu.addSeparator();
            commentsMenu.add(getViewCommentsListItem());
            commentsMenu.add(getHideAllCommentsItem());
        }

        return commentsMenu;
    }

    /**
     * Text Box, Callout, Sticky Note and Typewriter, the same order as the text comments split
     * button.
     */
    protected JMenu getTextCommentsMenu() {
        if (textCommentsMenu == null) {
            textCommentsMenu = new JMenu(LabelBundle.lookup.getString("TextComments"));
            textCommentsMenu.add(getTextBoxItem());
            textCommentsMenu.add(getCalloutItem());
            textCommentsMenu.add(getStickyNoteItem());
            textCommentsMenu.add(getTypewriterItem());
        }

        return textCommentsMenu;
    }

    public JMenuItem getStickyNoteItem() {
        if (stickyNoteItem == null) {
            stickyNoteItem = new CommandMenuItem(Localizer.bundle.getString("StickyNote"));
        }

        return stickyNoteItem;
    }

    public JMenuItem getTextBoxItem() {
        if (textBoxItem == null) {
            textBoxItem = new CommandMenuItem(Localizer.bundle.getString("TextBox"));
        }

        return textBoxItem;
    }

    public JMenuItem getCalloutItem() {
        if (calloutItem == null) {
            calloutItem = new CommandMenuItem(Localizer.bundle.getString("Callout"));
        }

        return calloutItem;
    }

    public JMenuItem getTypewriterItem() {
        if (typewriterItem == null) {
            typewriterItem = new CommandMenuItem(Localizer.bundle.getString("Typewriter"));
        }

        return typewriterItem;
    }

    /**
     * Unlike the shape split button, this menu also lists Marker, after Pencil.
     */
    protected JMenu getShapeCommentsMenu() {
        if (shapeCommentsMenu == null) {
            shapeCommentsMenu = new JMenu(LabelBundle.lookup.getString("ShapeComments"));
            shapeCommentsMenu.add(getCircleItem());
            shapeCommentsMenu.add(getArrowItem());
            shapeCommentsMenu.add(getLineItem());
            shapeCommentsMenu.add(getSquareItem());
            shapeCommentsMenu.add(getPencilItem());
            shapeCommentsMenu.add(getMarkerItem());
            shapeCommentsMenu.add(getPolygonItem());
            shapeCommentsMenu.add(getCloudItem());
            shapeCommentsMenu.add(getPolylineItem());
        }

        return shapeCommentsMenu;
    }

    public JMenuItem getCircleItem() {
        if (circleItem == null) {
            circleItem = new CommandMenuItem(Localizer.bundle.getString("Circle"));
        }

        return circleItem;
    }

    /**
     * Distance, Perimeter and Area, then a separator and Calibrate. Calibrate does not appear in
     * the split button.
     */
    public JMenu getMeasurementMenu() {
        if (measurementMenu == null) {
            measurementMenu = new JMenu(Messages.bundle.getString("Measurement"));
            measurementMenu.add(getDistanceItem());
            measurementMenu.add(getPerimeterItem());
            measurementMenu.add(getAreaItem());

            measurementMenu.addSeparator();

            measurementMenu.add(getCalibrateItem());
        }

        return measurementMenu;
    }

    public JMenuItem getDistanceItem() {
        if (distanceItem == null) {
            distanceItem = new CommandMenuItem(Localizer.bundle.getString("Distance"));
        }

        return distanceItem;
    }

    public JMenuItem getPerimeterItem() {
        if (perimeterItem == null) {
            perimeterItem = new CommandMenuItem(Localizer.bundle.getString("Perimeter"));
        }

        return perimeterItem;
    }

    public JMenuItem getAreaItem() {
        if (areaItem == null) {
            areaItem = new CommandMenuItem(Localizer.bundle.getString("Area"));
        }

        return areaItem;
    }

    public JMenuItem getCalibrateItem() {
        if (calibrateItem == null) {
            calibrateItem = new CommandMenuItem(Messages.bundle.getString("Calibrate"));
        }

        return calibrateItem;
    }

    public JMenuItem getSquareItem() {
        if (squareItem == null) {
            squareItem = new CommandMenuItem(Localizer.bundle.getString("Square"));
        }

        return squareItem;
    }

    public JMenuItem getLineItem() {
        if (lineItem == null) {
            lineItem = new CommandMenuItem(Localizer.bundle.getString("Line"));
        }

        return lineItem;
    }

    public JMenuItem getArrowItem() {
        if (arrowItem == null) {
            arrowItem = new CommandMenuItem(Localizer.bundle.getString("Arrow"));
        }

        return arrowItem;
    }

    public JMenuItem getPolygonItem() {
        if (polygonItem == null) {
            polygonItem = new CommandMenuItem(Localizer.bundle.getString("Polygon"));
        }

        return polygonItem;
    }

    public JMenuItem getPolylineItem() {
        if (polylineItem == null) {
            polylineItem = new CommandMenuItem(Localizer.bundle.getString("Polyline"));
        }

        return polylineItem;
    }

    public JMenuItem getCloudItem() {
        if (cloudItem == null) {
            cloudItem = new CommandMenuItem(Localizer.bundle.getString("Cloud"));
        }

        return cloudItem;
    }

    public JMenuItem getPencilItem() {
        if (pencilItem == null) {
            pencilItem = new CommandMenuItem(Localizer.bundle.getString("Pencil"));
        }

        return pencilItem;
    }

    /**
     * Marker takes its label from Messages, not from Localizer as most shape items do.
     */
    public JMenuItem getMarkerItem() {
        if (markerItem == null) {
            markerItem = new CommandMenuItem(Messages.bundle.getString("Marker"));
        }

        return markerItem;
    }

    /**
     * Seven markup items, ending with Area Highlighter. The split button lists the same seven in
     * the same order.
     */
    public JMenu getTextMarkupMenu() {
        if (textMarkupMenu == null) {
            textMarkupMenu = new JMenu(Messages.bundle.getString("TextMarkup"));
            textMarkupMenu.add(getHighlightTextItem());
            textMarkupMenu.add(getCrossOutTextItem());
            textMarkupMenu.add(getUnderlineTextItem());
            textMarkupMenu.add(getSquigglyUnderlineItem());
            textMarkupMenu.add(getReplaceTextItem());
            textMarkupMenu.add(getInsertTextItem());
            textMarkupMenu.add(getAreaHighlighterItem());
        }

        return textMarkupMenu;
    }

    public JMenuItem getHighlightTextItem() {
        if (highlightTextItem == null) {
            highlightTextItem = new CommandMenuItem(Localizer.bundle.getString("HighlightText"));
        }

        return highlightTextItem;
    }

    public JMenuItem getInsertTextItem() {
        if (insertTextItem == null) {
            insertTextItem = new CommandMenuItem(Localizer.bundle.getString("InsertText"));
        }

        return insertTextItem;
    }

    public JMenuItem getReplaceTextItem() {
        if (replaceTextItem == null) {
            replaceTextItem = new CommandMenuItem(Messages.bundle.getString("ReplaceText"));
        }

        return replaceTextItem;
    }

    public JMenuItem getSquigglyUnderlineItem() {
        if (squigglyTextItem == null) {
            squigglyTextItem = new CommandMenuItem(Localizer.bundle.getString("SquigglyUnderlineText"));
        }

        return squigglyTextItem;
    }

    public JMenuItem getCrossOutTextItem() {
        if (crossOutMenuItem == null) {
            crossOutMenuItem = new CommandMenuItem(Localizer.bundle.getString("CrossOutText"));
        }

        return crossOutMenuItem;
    }

    public JMenuItem getUnderlineTextItem() {
        if (underlineMenuItem == null) {
            underlineMenuItem = new CommandMenuItem(Localizer.bundle.getString("UnderlineText"));
        }

        return underlineMenuItem;
    }

    public JMenuItem getAreaHighlighterItem() {
        if (areaHighlighterItem == null) {
            areaHighlighterItem = new CommandMenuItem(Localizer.bundle.getString("AreaHighlighter"));
        }

        return areaHighlighterItem;
    }

    /**
     * Despite its name, this builds the Alignment submenu, stored in alignmentMenu. Its thirteen
     * items are created disabled and kept in no field, so only the menu itself can reach them.
     */
    public JMenu getAnnotationsMenu() {
        if (alignmentMenu == null) {
            alignmentMenu = new JMenu(Messages.bundle.getString("Alignment"));

            // These menu items are separate from the left-align and related items that
            // getAlignmentToolbar() uses.
            JMenuItem item = new CommandMenuItem(Localizer.bundle.getString("Left"));
            item.setEnabled(false);
            alignmentMenu.add(item);

            JMenuItem item2 = new CommandMenuItem(Messages.bundle.getString("Center"));
            item2.setEnabled(false);
            alignmentMenu.add(item2);

            JMenuItem item3 = new CommandMenuItem(Localizer.bundle.getString("Right"));
            item3.setEnabled(false);
            alignmentMenu.add(item3);

            JMenuItem item4 = new CommandMenuItem(Messages.bundle.getString("Top"));
            item4.setEnabled(false);
            alignmentMenu.add(item4);

            JMenuItem item5 = new CommandMenuItem(Messages.bundle.getString("Middle"));
            item5.setEnabled(false);
            alignmentMenu.add(item5);

            JMenuItem item6 = new CommandMenuItem(Messages.bundle.getString("Bottom"));
            item6.setEnabled(false);
            alignmentMenu.add(item6);

            alignmentMenu.addSeparator();

            JMenuItem item7 = new CommandMenuItem(Messages.bundle.getString("Distribute") + " - " + Messages.bundle.getString("Horizontally"));
            item7.setEnabled(false);
            alignmentMenu.add(item7);

            JMenuItem item8 = new CommandMenuItem(Messages.bundle.getString("Distribute") + " - " + Messages.bundle.getString("Vertically"));
            item8.setEnabled(false);
            alignmentMenu.add(item8);

            alignmentMenu.addSeparator();

            JMenuItem item9 = new CommandMenuItem(Localizer.bundle.getString("CenterInPage") + " - " + Messages.bundle.getString("Horizontally"));
            item9.setEnabled(false);
            alignmentMenu.add(item9);

            JMenuItem item10 = new CommandMenuItem(Localizer.bundle.getString("CenterInPage") + " - " + Messages.bundle.getString("Vertically"));
            item10.setEnabled(false);
            alignmentMenu.add(item10);

            alignmentMenu.addSeparator();

            JMenuItem item11 = new CommandMenuItem(Messages.bundle.getString("AlignWidth"));
            item11.setEnabled(false);
            alignmentMenu.add(item11);

            JMenuItem item12 = new CommandMenuItem(Messages.bundle.getString("AlignHeight"));
            item12.setEnabled(false);
            alignmentMenu.add(item12);

            JMenuItem item13 = new CommandMenuItem(Messages.bundle.getString("AlignBoth"));
            item13.setEnabled(false);
            alignmentMenu.add(item13);
        }

        return alignmentMenu;
    }

    /**
     * Anonymize comes last in the block of delete items in the Comments menu.
     */
    public JMenuItem getAnonymizeItem() {
        if (anonymizeItem == null) {
            anonymizeItem = new CommandMenuItem(LabelBundle.lookup.getString("Anonymize"));
        }

        return anonymizeItem;
    }

    public JMenuItem getDeleteCommentsItem() {
        if (deleteCommentsItem == null) {
            deleteCommentsItem = new CommandMenuItem(LabelBundle.lookup.getString("DeleteComments"));
        }

        return deleteCommentsItem;
    }

    /**
     * The "DeleteCPComments" item comes before Delete Comments in the Comments menu.
     */
    public JMenuItem getDeleteCpCommentsItem() {
        if (deleteCpCommentsItem == null) {
            deleteCpCommentsItem = new CommandMenuItem(LabelBundle.lookup.getString("DeleteCPComments"));
        }

        return deleteCpCommentsItem;
    }

    /**
     * Built once, with the "Do Not Resize" client property, no focus, a 24-pixel square icon, and
     * Square as its tooltip, which matches the group's default label.
     */
    public SplitButton getShapeCommentsToolbar() {
        if (shapeCommentsToolbar == null) {
            shapeCommentsToolbar = new SplitButton();
            shapeCommentsToolbar.putClientProperty("Do Not Resize", Boolean.TRUE);
            shapeCommentsToolbar.setFocusable(false);
            shapeCommentsToolbar.setIcon(new SquareFrameIcon(24));
            shapeCommentsToolbar.setName(LabelBundle.lookup.getString("ShapeComments"));
            shapeCommentsToolbar.setToolTipText(Localizer.bundle.getString("Square"));
            
            // Registered with the document that is active at first creation. Later tabs reuse the
            // same split button.
            getActiveDocument().getDropDownButtons().add(shapeCommentsToolbar);

            shapeCommentsToolbar.add(getCircleToolItem());
            shapeCommentsToolbar.add(getArrowToolItem());
            shapeCommentsToolbar.add(getLineToolItem());
            shapeCommentsToolbar.add(getSquareToolItem());
            shapeCommentsToolbar.add(getPencilToolItem());
            shapeCommentsToolbar.add(getPolygonToolItem());
            shapeCommentsToolbar.add(getCloudToolItem());
            shapeCommentsToolbar.add(getPolylineToolItem());
        }

        return shapeCommentsToolbar;
    }

    /**
     * Stored in openInNewWindowMenuItem, a field separate from the tab menu's openInNewWindowItem.
     */
    public JMenuItem getCircleToolItem() {
        if (openInNewWindowMenuItem == null) {
            openInNewWindowMenuItem = new CommandMenuItem(Localizer.bundle.getString("Circle"), new CircleIcon(ThemeSettings.scale(16)));
        }

        return openInNewWindowMenuItem;
    }

    public JMenuItem getSquareToolItem() {
        if (squareToolItem == null) {
            squareToolItem = new CommandMenuItem(Localizer.bundle.getString("Square"), new SquareFrameIcon(ThemeSettings.scale(16)));
        }

        return squareToolItem;
    }

    public JMenuItem getPencilToolItem() {
        if (pencilToolItem == null) {
            pencilToolItem = new CommandMenuItem(Localizer.bundle.getString("Pencil"), new EditIcon(ThemeSettings.scale(16)));
        }

        return pencilToolItem;
    }

    public JMenuItem getLineToolItem() {
        if (lineToolItem == null) {
            lineToolItem = new CommandMenuItem(Localizer.bundle.getString("Line"), new SlashIcon(ThemeSettings.scale(16)));
        }

        return lineToolItem;
    }

    public JMenuItem getArrowToolItem() {
        if (arrowToolItem == null) {
            arrowToolItem = new CommandMenuItem(Localizer.bundle.getString("Arrow"), new ExternalLinkIcon(ThemeSettings.scale(16)));
        }

        return arrowToolItem;
    }

    public JMenuItem getPolygonToolItem() {
        if (polygonToolItem == null) {
            polygonToolItem = new CommandMenuItem(Localizer.bundle.getString("Polygon"), new PenIcon(ThemeSettings.scale(16)));
        }

        return polygonToolItem;
    }

    public JMenuItem getPolylineToolItem() {
        if (polylineToolItem == null) {
            polylineToolItem = new CommandMenuItem(Localizer.bundle.getString("Polyline"), new PencilIcon(ThemeSettings.scale(16)));
        }

        return polylineToolItem;
    }

    public JMenuItem getCloudToolItem() {
        if (cloudToolItem == null) {
            cloudToolItem = new CommandMenuItem(Localizer.bundle.getString("Cloud"), new CloudIcon(ThemeSettings.scale(16)));
        }

        return cloudToolItem;
    }

    /**
     * Uses the same printer icon as the Text Box item, and Text Box as its tooltip and group
     * default.
     */
    public SplitButton getTextCommentsToolbar() {
        if (textCommentsToolbar == null) {
            textCommentsToolbar = new SplitButton();
            textCommentsToolbar.putClientProperty("Do Not Resize", Boolean.TRUE);
            textCommentsToolbar.setFocusable(false);
            textCommentsToolbar.setIcon(new PrinterIcon(24));
            textCommentsToolbar.setName(LabelBundle.lookup.getString("TextComments"));
            textCommentsToolbar.setToolTipText(Localizer.bundle.getString("TextBox"));
            
            getActiveDocument().getDropDownButtons().add(textCommentsToolbar);
            
            textCommentsToolbar.add(getTextBoxToolItem());
            textCommentsToolbar.add(getCalloutToolItem());
            textCommentsToolbar.add(getStickyNoteToolItem());
            textCommentsToolbar.add(getTypewriterToolItem());
        }

        return textCommentsToolbar;
    }

    public JMenuItem getStickyNoteToolItem() {
        if (stickyNoteToolItem == null) {
            stickyNoteToolItem = new CommandMenuItem(Localizer.bundle.getString("StickyNote"), new AnnotationIcon2(ThemeSettings.scale(16), AnnotationIcon2.STICKY_NOTE));
        }

        return stickyNoteToolItem;
    }

    public JMenuItem getTextBoxToolItem() {
        if (textBoxToolItem == null) {
            textBoxToolItem = new CommandMenuItem(Localizer.bundle.getString("TextBox"), new PrinterIcon(ThemeSettings.scale(16)));
        }

        return textBoxToolItem;
    }

    public JMenuItem getCalloutToolItem() {
        if (calloutToolItem == null) {
            calloutToolItem = new CommandMenuItem(Localizer.bundle.getString("Callout"), new AlignmentIcon(ThemeSettings.scale(16)));
        }

        return calloutToolItem;
    }

    public JMenuItem getTypewriterToolItem() {
        if (typewriterToolItem == null) {
            typewriterToolItem = new CommandMenuItem(Localizer.bundle.getString("Typewriter"), new ToolIcon(ThemeSettings.scale(16)));
        }

        return typewriterToolItem;
    }

    /**
     * Highlight icon at 24 pixels, with Highlight Text as its tooltip, which matches the group's
     * default label.
     */
    public SplitButton getTextMarkupToolbar() {
        if (textMarkupToolbar == null) {
            textMarkupToolbar = new SplitButton();
            textMarkupToolbar.putClientProperty("Do Not Resize", Boolean.TRUE);
            textMarkupToolbar.setFocusable(false);
            textMarkupToolbar.setIcon(new HighlightIcon(24));
            textMarkupToolbar.setName(Messages.bundle.getString("TextMarkup"));
            textMarkupToolbar.setToolTipText(Localizer.bundle.getString("HighlightText"));
            
            getActiveDocument().getDropDownButtons().add(textMarkupToolbar);

            textMarkupToolbar.add(getHighlightToolItem());
            textMarkupToolbar.add(getCrossOutToolItem());
            textMarkupToolbar.add(getUnderlineToolItem());
            textMarkupToolbar.add(getSquigglyToolItem());
            textMarkupToolbar.add(getReplaceToolItem());
            textMarkupToolbar.add(getInsertToolItem());
            textMarkupToolbar.add(getAreaHighlighterToolItem());
        }

        return textMarkupToolbar;
    }

    public JMenuItem getHighlightToolItem() {
        if (highlightToolItem == null) {
            highlightToolItem = new CommandMenuItem(Localizer.bundle.getString("HighlightText"), new HighlightIcon(ThemeSettings.scale(16)));
        }

        return highlightToolItem;
    }

    public JMenuItem getCrossOutToolItem() {
        if (crossOutToolItem == null) {
            crossOutToolItem = new CommandMenuItem(Localizer.bundle.getString("CrossOutText"), new ToolIcon2(ThemeSettings.scale(16)));
        }

        return crossOutToolItem;
    }

    public JMenuItem getUnderlineToolItem() {
        if (underlineToolItem == null) {
            underlineToolItem = new CommandMenuItem(Localizer.bundle.getString("UnderlineText"), new TrayIcon(ThemeSettings.scale(16)));
        }

        return underlineToolItem;
    }

    public JMenuItem getSquigglyToolItem() {
        if (squigglyToolItem == null) {
            squigglyToolItem = new CommandMenuItem(Localizer.bundle.getString("SquigglyUnderlineText"), new ScallopIcon(ThemeSettings.scale(16)));
        }

        return squigglyToolItem;
    }

    public JMenuItem getReplaceToolItem() {
        if (replaceToolItem == null) {
            replaceToolItem = new CommandMenuItem(Messages.bundle.getString("ReplaceText"), new PenIcon2(ThemeSettings.scale(16)));
        }

        return replaceToolItem;
    }

    public JMenuItem getInsertToolItem() {
        if (insertToolItem == null) {
            insertToolItem = new CommandMenuItem(Localizer.bundle.getString("InsertText"), new HighlightIcon2(ThemeSettings.scale(16)));
        }

        return insertToolItem;
    }

    public JMenuItem getAreaHighlighterToolItem() {
        if (areaHighlighterToolItem == null) {
            areaHighlighterToolItem = new CommandMenuItem(Localizer.bundle.getString("AreaHighlighter"), new FilmIcon(ThemeSettings.scale(16)));
        }

        return areaHighlighterToolItem;
    }

    /**
     * Built with "Do Not Resize", no focus, a 24-pixel icon and Left as its tooltip.
     */
    public SplitButton getAlignmentToolbar() {
        if (alignmentToolbar == null) {
            alignmentToolbar = new SplitButton();
            alignmentToolbar.putClientProperty("Do Not Resize", Boolean.TRUE);
            alignmentToolbar.setFocusable(false);
            alignmentToolbar.setIcon(new PageLinesIcon(24));
            alignmentToolbar.setName(Messages.bundle.getString("Alignment"));
            alignmentToolbar.setToolTipText(Localizer.bundle.getString("Left"));
            
            getActiveDocument().getDropDownButtons().add(alignmentToolbar);
            
            // Created disabled. Nothing in this class enables it.
            alignmentToolbar.setEnabled(false);

            alignmentToolbar.add(getLeftAlignItem());
            alignmentToolbar.add(getCenterAlignItem());
            alignmentToolbar.add(getRightAlignItem());

            alignmentToolbar.add(getTopAlignItem());
            alignmentToolbar.add(getMiddleAlignItem());
            alignmentToolbar.add(getBottomAlignItem());

            // The two named separators split the entries into alignment, distribute and same-size
            // blocks.
            JSeparator separator = new JPopupMenu.Separator();
            separator.setName(ALIGN_SEPARATOR_1);
            alignmentToolbar.add(separator);

            alignmentToolbar.add(getDistributeHorizontalItem());
            alignmentToolbar.add(getDistributeVerticalItem());

            JSeparator separator2 = new JPopupMenu.Separator();
            separator2.setName(ALIGN_SEPARATOR_2);
            alignmentToolbar.add(separator2);

            alignmentToolbar.add(getAlignWidthItem());
            alignmentToolbar.add(getAlignHeightItem());
            alignmentToolbar.add(getAlignBothItem());
        }

        return alignmentToolbar;
    }

    /**
     * Each alignment entry carries its own 16-pixel scaled icon. Width and height share AlignIcon3
     * with opposite flags.
     */
    public JMenuItem getLeftAlignItem() {
        if (leftAlignItem == null) {
            leftAlignItem = new CommandMenuItem(Localizer.bundle.getString("Left"), new PageLinesIcon(ThemeSettings.scale(16)));
        }

        return leftAlignItem;
    }

    public JMenuItem getCenterAlignItem() {
        if (centerAlignItem == null) {
            centerAlignItem = new CommandMenuItem(Messages.bundle.getString("Center"), new AlignIcon2(ThemeSettings.scale(16)));
        }

        return centerAlignItem;
    }

    public JMenuItem getRightAlignItem() {
        if (rightAlignItem == null) {
            rightAlignItem = new CommandMenuItem(Localizer.bundle.getString("Right"), new ColumnsIcon3(ThemeSettings.scale(16)));
        }

        return rightAlignItem;
    }

    public JMenuItem getTopAlignItem() {
        if (topAlignItem == null) {
            topAlignItem = new CommandMenuItem(Messages.bundle.getString("Top"), new ColumnsIcon2(ThemeSettings.scale(16)));
        }

        return topAlignItem;
    }

    public JMenuItem getMiddleAlignItem() {
        if (middleAlignItem == null) {
            middleAlignItem = new CommandMenuItem(Messages.bundle.getString("Middle"), new DistributeIcon(ThemeSettings.scale(16)));
        }

        return middleAlignItem;
    }

    public JMenuItem getBottomAlignItem() {
        if (bottomAlignItem == null) {
            bottomAlignItem = new CommandMenuItem(Messages.bundle.getString("Bottom"), new BarsIcon(ThemeSettings.scale(16)));
        }

        return bottomAlignItem;
    }

    public JMenuItem getDistributeHorizontalItem() {
        if (distributeHorizontalItem == null) {
            distributeHorizontalItem = new CommandMenuItem(Messages.bundle.getString("Distribute") + " - " + Messages.bundle.getString("Horizontally"), new ColumnsIcon(ThemeSettings.scale(16), false));
        }

        return distributeHorizontalItem;
    }

    public JMenuItem getDistributeVerticalItem() {
        if (distributeVerticalItem == null) {
            distributeVerticalItem = new CommandMenuItem(Messages.bundle.getString("Distribute") + " - " + Messages.bundle.getString("Vertically"), new ColumnsIcon(ThemeSettings.scale(16), true));
        }

        return distributeVerticalItem;
    }

    public JMenuItem getAlignWidthItem() {
        if (alignWidthItem == null) {
            alignWidthItem = new CommandMenuItem(Messages.bundle.getString("AlignWidth"), new AlignIcon3(ThemeSettings.scale(16), true));
        }

        return alignWidthItem;
    }

    public JMenuItem getAlignHeightItem() {
        if (alignHeightItem == null) {
            alignHeightItem = new CommandMenuItem(Messages.bundle.getString("AlignHeight"), new AlignIcon3(ThemeSettings.scale(16), false));
        }

        return alignHeightItem;
    }

    public JMenuItem getAlignBothItem() {
        if (alignBothItem == null) {
            alignBothItem = new CommandMenuItem(Messages.bundle.getString("AlignBoth"), new MoveIcon(ThemeSettings.scale(16)));
        }

        return alignBothItem;
    }

    /**
     * Clockwise and Counterclockwise, both labelled from LabelBundle.
     */
    public JMenu getRotateViewMenu() {
        if (rotateViewMenu == null) {
            rotateViewMenu = new JMenu(Localizer.bundle.getString("RotateView"));
            rotateViewMenu.add(getClockwiseItem());
            rotateViewMenu.add(getCounterclockwiseItem());
        }

        return rotateViewMenu;
    }

    public JMenuItem getClockwiseItem() {
        if (clockwiseItem == null) {
            clockwiseItem = new CommandMenuItem(LabelBundle.lookup.getString("Clockwise"));
        }

        return clockwiseItem;
    }

    public JMenuItem getCounterclockwiseItem() {
        if (counterclockwiseItem == null) {
            counterclockwiseItem = new CommandMenuItem(LabelBundle.lookup.getString("Counterclockwise"));
        }

        return counterclockwiseItem;
    }

    /**
     * Created unchecked. syncPageLayoutSelection() sets it from the active document's
     * highlight-fields setting.
     */
    public JCheckBoxMenuItem getHighlightFieldsItem() {
        if (highlightFieldsItem == null) {
            highlightFieldsItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("HighlightFields"), false);
        }

        return highlightFieldsItem;
    }

    /**
     * Has an empty label and a 16-pixel icon; the name and tooltip are "Open". The OWNER_KEY
     * property points back to this frame.
     */
    public OpenMenuButton getOpenButton() {
        if (openButton == null) {
            openButton = new OpenMenuButton("", new PagesLayoutIcon(ThemeSettings.scale(16)));
            openButton.putClientProperty(RecentDocList.OWNER_KEY, this);
            openButton.setName(Localizer.bundle.getString("Open"));
            openButton.setToolTipText(Localizer.bundle.getString("Open"));
            // Open All from Folder is added here on creation. showChosenToolbar() adds it again to
            // whichever Open button is shown.
            openButton.addMenuItem(getOpenAllFromFolderItem());
        }

        return openButton;
    }

    private com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton openCommandButton = null;

    /**
     * The Open button as the ribbon's taskbar shows it, a command button standing for
     * getOpenButton() there: a click opens a file, the arrow lists the entries of the Open
     * button's menu.
     */
    public com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton getOpenCommandButton() {
        // Built once. Its popup is rebuilt on each opening from getOpenButton()'s current menu
        // entries.
        if (openCommandButton == null) {
            openCommandButton = new com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton("",
                    com.solvalio.pdfStudio.gui.ribbon.MenuBuilder.icons.get("Open").copyWithSize(16)); //$NON-NLS-1$
            openCommandButton.putClientProperty(RecentDocList.OWNER_KEY, this);
            openCommandButton.setName("Open"); //$NON-NLS-1$
            openCommandButton.setToolTipText(Localizer.bundle.getString("Open"));
            // A click on the main part sends the "Open" action command to the owner, when there is
            // one.
            openCommandButton.getActionModel().setActionCommand("Open"); //$NON-NLS-1$
            if (owner != null) {
                openCommandButton.addActionListener(owner);
            }
            // Main action and popup are separate: the button body runs Open, and the arrow opens
            // the popup.
            openCommandButton.setCommandButtonKind(org.pushingpixels.flamingo.api.common.JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
            openCommandButton.setPopupCallback(new org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback() {
                @Override
                public org.pushingpixels.flamingo.api.common.popup.JPopupPanel getPopupPanel(org.pushingpixels.flamingo.api.common.JCommandButton button) {
                    // Made anew each time, so it follows the menu as it is now.
                    org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu menu = new org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu();
                    // empty tracks whether any item has been added yet, so separators before the
                    // first item are skipped. For example, separator, A, separator, B gives A,
                    // separator, B.
                    boolean empty = true;
                    for (Component c : getOpenButton().getMenuComponents()) {
                        if (c instanceof JMenuItem) {
                            final JMenuItem item = (JMenuItem) c;
                            org.pushingpixels.flamingo.api.common.JCommandMenuButton entry = new org.pushingpixels.flamingo.api.common.JCommandMenuButton(item.getText(), null);
                            entry.setEnabled(item.isEnabled());
                            // Each entry clicks its source menu item, so the item's own listeners
                            // do the work.
                            entry.addActionListener(e -> item.doClick());
                            menu.addMenuButton(entry);
                            empty = false;
                        } else if (c instanceof JSeparator && !empty) {
                            menu.addMenuSeparator();
                        }
                    }
                    // With no menu items at all, null is returned instead of an empty popup.
                    return empty ? null : menu;
                }
            });
        }

        return openCommandButton;
    }

    /**
     * The ribbon's new toolbar switch: once the user confirms, the stored layout choice flips, as
     * with the new toolbar's own switch; otherwise the switch is put back.
     */
    @Override
    protected void newToolbarToggled(final com.solvalio.pdf.ui.NewToolbarToggle toggle) {
        // Without an owner or options, the superclass handles the toggle.
        if (owner == null || options == null) {
            super.newToolbarToggled(toggle);
            return;
        }
        // The listener decides the outcome once the user answers.
        options.registerSelectionListener(owner, new com.solvalio.pdf.ui.NewToolbarToggle.SelectionListener() {
            @Override
            public void onSelected() {
                // On confirmation the stored new-toolbar choice is inverted and the settings are
                // saved, with null as the argument.
                owner.getDocumentOptions().setNewToolbarEnabled(!owner.getDocumentOptions().isNewToolbarEnabled());
                options.saveSettings(null);
            }

            @Override
            public void onDeselected() {
                // On refusal the switch is flipped back without firing its own toggle handling
                // again.
                toggle.toggleSilently();
            }
        });
    }

    /**
     * The classic layout uses the frame's own Open button; any other layout uses the dynamic
     * panel's.
     */
    public MenuGroup getOpenControl() {
        return owner.getDocumentOptions().isClassicLayout() ? getOpenButton() : getDynamicPanel().getOpenButton();
    }

    public JMenuItem getOpenFromUrlItem() {
        if (openFromUrlItem == null) {
            openFromUrlItem = new CommandMenuItem(LabelBundle.lookup.getString("OpenFromURL"));
        }

        return openFromUrlItem;
    }

    /**
     * Stored in leButton. It starts disabled, and the File menu's listener uses its state.
     */
    public ToolbarButton getSaveButton() {
        if (leButton == null) {
            leButton = new ToolbarButton();
            leButton.setIcon(new EditDocumentIcon(24, false));
            leButton.setName(Localizer.bundle.getString("Save"));
            leButton.setToolTipText(Localizer.bundle.getString("Save"));
            leButton.setEnabled(false);
        }

        return leButton;
    }

    /**
     * Unlike Save, Save As starts enabled. The root pane clicks it on Ctrl+S while Save is
     * disabled.
     */
    public ToolbarButton getSaveAsButton() {
        if (saveAsButton == null) {
            saveAsButton = new ToolbarButton();
            saveAsButton.setIcon(new EditDocumentIcon(24, true));
            saveAsButton.setName(Localizer.bundle.getString("SaveAs"));
            saveAsButton.setToolTipText(Localizer.bundle.getString("SaveAs"));
        }
        return saveAsButton;
    }

    public JMenuItem getDocumentPropertiesItem() {
        if (documentPropertiesItem == null) {
            documentPropertiesItem = new CommandMenuItem(LabelBundle.lookup.getString("DocumentProperties"));
        }

        return documentPropertiesItem;
    }

    /**
     * Sets the visibility of all {@link Dialog} non-modal windows that are a
     * direct child of this <code>MainFrame</code> to the provided state. When
     * set to false, this method keeps track of all the dialogs it made invisible
     * for future restoration back to visibility.
     * @param visible a flag to hide or show all the dialogs associated with
     * this <code>MainFrame</code>.
     */
    public void setDialogsVisible(boolean visible) {
        if (!visible) {
            // Only windows owned by this frame are inspected, and only Dialog instances among
            // them.
            for (Window w : this.getOwnedWindows()) {
                if (w instanceof Dialog) {
                    Dialog d = (Dialog) w;
                    // Modal dialogs, and dialogs that are already hidden, are not recorded, so a
                    // later restore leaves them hidden.
                    if (!d.isModal() && d.isVisible()) {
                        // This dialog is not modal, and was previously visible.
                        // Therefore, we hide it.
                        d.setVisible(false);
                        // And remember it so it can be shown again.
                        ownedDialogs.add(d);
                    }
                }
            }
        } else {
            // Every recorded dialog is shown again in the order it was hidden.
            for (Dialog d : ownedDialogs) {
                d.setVisible(true);
            }
            // Clearing the list makes a second call with true do nothing.
            ownedDialogs.clear();
        }
    }

    /**
     * This method initializes windowMenu
     *
     * @return javax.swing.JMenu
     */
    public JMenu getWindowMenu() {
        // Built once: Cascade, Tile and Minimize All Windows, with extra items depending on the
        // platform.
        if (windowMenu == null) {
            windowMenu = new JMenu(LabelBundle.lookup.getString("Window"));

            // On Mac a Minimize item and a separator lead the menu.
            if (Platform.isMac()) {
                windowMenu.add(this.getMinimizeItem());
                windowMenu.addSeparator();
            }

            windowMenu.add(getCascadeItem());

            // The Tile submenu is left out on Linux.
            if (!Platform.isLinux()) {
                windowMenu.add(getTileMenu());
            }

            windowMenu.add(getMinimizeAllWindowsItem());

            if (Platform.isXodoEdition()) {
                windowMenu.addSeparator();
                windowMenu.add(this.getXodoReaderItem());
            }
        }

        return windowMenu;
    }

    public JMenuItem getMinimizeItem() {
        if (minimizeItem == null) {
            minimizeItem = new CommandMenuItem(LabelBundle.lookup.getString("Minimize"));
        }

        return minimizeItem;
    }

    public JMenuItem getCascadeItem() {
        if (cascadeItem == null) {
            cascadeItem = new CommandMenuItem(LabelBundle.lookup.getString("Cascade"));
        }

        return cascadeItem;
    }

    /**
     * Creates the window tiling menu.
     *
     * @return the window tiling menu.
     */
    protected JMenu getTileMenu() {
        if (tileMenu == null) {
            tileMenu = new JMenu(LabelBundle.lookup.getString("Tile"));
            tileMenu.add(getTileHorizontalItem());
            tileMenu.add(getTileVerticalItem());
        }

        return tileMenu;
    }

    public JMenuItem getTileHorizontalItem() {
        if (tileHorizontalItem == null) {
            tileHorizontalItem = new CommandMenuItem(Messages.bundle.getString("Horizontally"));
        }

        return tileHorizontalItem;
    }

    public JMenuItem getTileVerticalItem() {
        if (tileVerticalItem == null) {
            tileVerticalItem = new CommandMenuItem(Messages.bundle.getString("Vertically"));
        }

        return tileVerticalItem;
    }

    /**
     * This method initializes minimizeAllItem
     *
     * @return javax.swing.JMenuItem
     */
    public JMenuItem getMinimizeAllWindowsItem() {
        if (minimizeAllItem == null) {
            minimizeAllItem = new CommandMenuItem(LabelBundle.lookup.getString("MinimizeAllWindows"));
        }

        return minimizeAllItem;
    }

    /**
     * Inserts the recent menu right after Open from URL. For example, with Open at index 0 and
     * Open from URL at 1, it goes to index 2.
     */
    public void setRecentFilesVisible(boolean visible) {
        // The parent check prevents inserting twice. If Open from URL is not in the menu, nothing
        // is inserted.
        if (visible && getRecentFilesMenu().getParent() == null) {
            for (int i = 0; i < getFileMenu().getMenuComponentCount(); i++) {
                if (getFileMenu().getMenuComponent(i) == getOpenFromUrlItem()) {
                    getFileMenu().insert(getRecentFilesMenu(), i + 1);
                    break;
                }
            }
        } else if (!visible && getRecentFilesMenu().getParent() != null) {
            getFileMenu().remove(getRecentFilesMenu());
        }
    }

    /**
     * A non-focusable ToolbarButton with a 24-pixel print icon, placed in the File group.
     */
    public JButton getPrintButton() {
        if (printButton == null) {
            printButton = new ToolbarButton();
            printButton.setFocusable(false);
            printButton.setIcon(new PrintIcon(24));
            printButton.setName(Localizer.bundle.getString("Print"));
            printButton.setToolTipText(Localizer.bundle.getString("Print"));
        }
        return printButton;
    }

    /**
     * Toggle button with a 24-pixel icon and "FingerMode" as name and tooltip. It is the only
     * member of the last group.
     */
    public IconToggleButton getFingerModeButton() {
        if (fingerModeButton == null) {
            fingerModeButton = new IconToggleButton();
            fingerModeButton.setIcon(new FingerprintIcon2(24));
            fingerModeButton.setName(LabelBundle.lookup.getString("FingerMode"));
            fingerModeButton.setToolTipText(LabelBundle.lookup.getString("FingerMode"));

        }
        return fingerModeButton;
    }

    public JCheckBoxMenuItem getFingerModeItem() {
        if (fingerModeCheckItem == null) {
            fingerModeCheckItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("FingerMode"));
        }

        return fingerModeCheckItem;
    }

    /**
     * Check items with scaled 16-pixel icons. They are registered under "panandzoom" and
     * "magrect".
     */
    public JCheckBoxMenuItem getPanAndZoomItem() {
        if (panAndZoomItem == null) {
            panAndZoomItem = new JCheckBoxMenuItem(Localizer.bundle.getString("PanAndZoomTool"), new AnnotationIcon(ThemeSettings.scale(16), AnnotationIcon.PAN_AND_ZOOM));
        }

        return panAndZoomItem;
    }

    public JCheckBoxMenuItem getZoomToolItem() {
        if (zoomToolItem == null) {
            zoomToolItem = new JCheckBoxMenuItem(Localizer.bundle.getString("ZoomTool"), new SearchIcon2(ThemeSettings.scale(16)));
        }

        return zoomToolItem;
    }

    public JCheckBoxMenuItem getEnableReadModeItem() {
        if (enableReadModeItem == null) {
            enableReadModeItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("EnableReadMode"));
        }

        return enableReadModeItem;
    }

    /**
     * The activate item comes first. The other four reading items are created disabled.
     */
    public JMenu getReadOutLoudMenu() {
        if (readOutLoudMenu == null) {
            readOutLoudMenu = new JMenu(LabelBundle.lookup.getString("ReadOutLoud"));
            readOutLoudMenu.add(getReadOutLoudItem());
            readOutLoudMenu.add(getReadThisPageOnlyItem());
            readOutLoudMenu.add(getReadToEndOfDocumentItem());
            readOutLoudMenu.add(getPauseItem());
            readOutLoudMenu.add(getStopItem());
        }

        return readOutLoudMenu;
    }

    public JCheckBoxMenuItem getReadOutLoudItem() {
        if (activateReadOutLoudItem == null) {
            activateReadOutLoudItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("ActivateReadOutLoud"));
        }

        return activateReadOutLoudItem;
    }

    /**
     * Plain JMenuItems, not CommandMenuItems. This one and the three below all start disabled.
     */
    public JMenuItem getReadThisPageOnlyItem() {
        if (readThisPageItem == null) {
            readThisPageItem = new JMenuItem(LabelBundle.lookup.getString("ReadThisPageOnly"));
            readThisPageItem.setEnabled(false);
        }

        return readThisPageItem;
    }

    public JMenuItem getReadToEndOfDocumentItem() {
        if (readToEndItem == null) {
            readToEndItem = new JMenuItem(LabelBundle.lookup.getString("ReadToEndOfDocument"));
            readToEndItem.setEnabled(false);
        }

        return readToEndItem;
    }

    public JMenuItem getStopItem() {
        if (stopReadItem == null) {
            stopReadItem = new JMenuItem(Localizer.bundle.getString("Stop"));
            stopReadItem.setEnabled(false);
        }

        return stopReadItem;
    }

    public JMenuItem getPauseItem() {
        if (pauseReadItem == null) {
            pauseReadItem = new JMenuItem(LabelBundle.lookup.getString("Pause"));
            pauseReadItem.setEnabled(false);
        }

        return pauseReadItem;
    }

    public JCheckBoxMenuItem getFullScreenItem() {
        if (fullScreenItem == null) {
            fullScreenItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("FullScreen"));
        }

        return fullScreenItem;
    }

    /**
     * Only reports the flag last set by setFingerModeOn(). It defaults to false.
     */
    public boolean isFingerModeOn() {
        return fingerModeFlag;
    }

    public void setFingerModeOn(boolean b) {
        fingerModeFlag = b;
    }

    /**
     * Created hidden, and added to no menu here.
     */
    public JCheckBoxMenuItem getReadCurrentPageItem() {
        if (readCurrentPageItem == null) {
            readCurrentPageItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("ReadCurrentPage"));
            readCurrentPageItem.setVisible(false);
        }

        return readCurrentPageItem;
    }

    /**
     * Returns this frame's root pane, the one made by createRootPane().
     */
    public JRootPane getRootPaneHolder() {
        return getRootPane();
    }

    public JMenuItem getXodoReaderItem() {
        if (xodoItem == null) {
            xodoItem = new JMenuItem("Xodo PDF Reader");
        }
        return xodoItem;
    }

    /**
     * Save Selected, Save All, Email Selected and Email All items, created on demand and added to
     * no menu in this class.
     */
    public JMenuItem getSaveSelectedItem() {
        if (saveSelectedAltItem == null) {
            saveSelectedAltItem = new CommandMenuItem(LabelBundle.lookup.getString("SaveSaveSelected"));
        }

        return saveSelectedAltItem;
    }

    public JMenuItem getSaveAllItemAlt() {
        if (saveAllItem == null) {
            saveAllItem = new CommandMenuItem(LabelBundle.lookup.getString("SaveAll"));
        }

        return saveAllItem;
    }

    public JMenuItem getEmailSelectedItem() {
        if (emailSelectedMenuItem == null) {
            emailSelectedMenuItem = new CommandMenuItem(LabelBundle.lookup.getString("EmailEmailSelected"));
        }

        return emailSelectedMenuItem;
    }

    public JMenuItem getEmailAllItem() {
        if (emailAllItem == null) {
            emailAllItem = new CommandMenuItem(LabelBundle.lookup.getString("EmailAll"));
        }

        return emailAllItem;
    }

    /**
     * A single instance is shared by both Open buttons and by the command button's popup.
     */
    public JMenuItem getOpenAllFromFolderItem() {
        if (openAllFromFolderItem == null) {
            openAllFromFolderItem = new CommandMenuItem(LabelBundle.lookup.getString("OpenAllFromFolder"));
        }

        return openAllFromFolderItem;
    }

    /**
     * Built once with "Do Not Resize", no focus and a 24-pixel icon; its name and tooltip are both
     * "RubberStamp".
     */
    public RubberStampToolTip getRubberStampToolbar() {
        if (rubberStampButton == null) {
            rubberStampButton = new RubberStampToolTip();
            rubberStampButton.putClientProperty("Do Not Resize", Boolean.TRUE);
            rubberStampButton.setFocusable(false);
            rubberStampButton.setIcon(new AddIcon(24));
            rubberStampButton.setName(Localizer.bundle.getString("RubberStamp"));
            rubberStampButton.setToolTipText(Localizer.bundle.getString("RubberStamp"));
            
            // Like the split buttons, it is registered with whichever document is active when it
            // is first created.
            getActiveDocument().getDropDownButtons().add(rubberStampButton);
        }

        return rubberStampButton;
    }

    public JMenu getRubberStampsMenuHolder() {
        if (rubberStampsMenu == null) {
            rubberStampsMenu = new JMenu(LabelBundle.lookup.getString("RubberStamps"));
        }

        return rubberStampsMenu;
    }

    public JMenuItem getDistanceToolItem() {
        if (distanceToolItem == null) {
            distanceToolItem = new CommandMenuItem(Localizer.bundle.getString("Distance"), new ResizeIcon(ThemeSettings.scale(16)));
        }

        return distanceToolItem;
    }

    public JMenuItem getPerimeterToolItem() {
        if (perimeterToolItem == null) {
            perimeterToolItem = new CommandMenuItem(Localizer.bundle.getString("Perimeter"), new ThumbnailsIcon(ThemeSettings.scale(16)));
        }

        return perimeterToolItem;
    }

    public JMenuItem getAreaToolItem() {
        if (areaToolItem == null) {
            areaToolItem = new CommandMenuItem(Localizer.bundle.getString("Area"), new AreaIcon(ThemeSettings.scale(16)));
        }

        return areaToolItem;
    }

    /**
     * Lists distance, perimeter and area. Its tooltip is Distance, while the group's default label
     * is Area.
     */
    public SplitButton getMeasurementToolbar() {
        if (measurementToolbar == null) {
            measurementToolbar = new SplitButton();
            measurementToolbar.putClientProperty("Do Not Resize", Boolean.TRUE);
            measurementToolbar.setFocusable(false);
            measurementToolbar.setIcon(new ScissorsIcon(24));
            measurementToolbar.setName(Messages.bundle.getString("Measurement"));
            measurementToolbar.setToolTipText(Localizer.bundle.getString("Distance"));
            
            getActiveDocument().getDropDownButtons().add(measurementToolbar);

            measurementToolbar.add(getDistanceToolItem());
            measurementToolbar.add(getPerimeterToolItem());
            measurementToolbar.add(getAreaToolItem());
        }

        return measurementToolbar;
    }

    /**
     * The trial banner: the days-left panel of the home view's top bar. StudioApp shows it while
     * the copy is restricted.
     */
    public com.solvalio.pdfStudio.gui.dynamic.DaysLeftPanel getDemoBar() {
        return getHomeView().getDashboardPanel().getProfileWidget();
    }

    /**
     * The toggle of the document information panel; closing a tab while it is selected clicks it
     * to close the panel.
     */
    public javax.swing.JToggleButton getDocumentInfoButton() {
        // Created unselected. Its label comes from the same key as the Document Properties menu
        // item.
        if (documentInfoButton == null) {
            documentInfoButton = new javax.swing.JToggleButton(LabelBundle.lookup.getString("DocumentProperties"));
        }
        return documentInfoButton;
    }

    public boolean hasCustomMenuBar() {
        // True when any menu bar other than a MenuBarSlot is installed; the plain JMenuBar from
        // getMainMenuBar() counts.
        return getJMenuBar() != null && !(getJMenuBar() instanceof MenuBarSlot);
    }

    /**
     * The menu's component name matches its label, so it can be found by name.
     */
    public JMenu getFastSignMenu() {
        if (fastSignMenu == null) {
            fastSignMenu = new JMenu(LabelBundle.lookup.getString("FastSign"));
            fastSignMenu.setName(LabelBundle.lookup.getString("FastSign"));
        }
        return fastSignMenu;
    }
    
    /**
     * False without options. Otherwise it returns the feedback preference.
     */
    public boolean shouldShowStaticFeedbackButton() {
        return options != null && options.getPreferences().isFeedbackEnabled();
    }
}
