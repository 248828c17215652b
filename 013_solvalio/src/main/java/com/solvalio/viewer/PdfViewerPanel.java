package com.solvalio.viewer;

import com.solvalio.keygen.KeyRequestTool;
import com.solvalio.base.Product;
import com.solvalio.pdf.Attachment;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.CertificateProvider;
import com.solvalio.pdf.Certificates;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.HighlightSettings;
import com.solvalio.pdf.LayerListener;
import com.solvalio.pdf.Logging;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PageImage;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.RenderSettings;
import com.solvalio.pdf.ViewerCallbacks;
import com.solvalio.pdf.annotations.DisplayedAnnotation;
import com.solvalio.pdf.annotations.FieldWidget;
import com.solvalio.pdf.annotations.SelectionModel;
import com.solvalio.pdf.annotations.components.AnnotationComponent;
import com.solvalio.pdf.annotations.components.DefaultSelectionModel;
import com.solvalio.pdf.annotations.components.FieldComponentCache;
import com.solvalio.pdf.annotations.components.FieldNames;
import com.solvalio.pdf.annotations.components.FocusableField;
import com.solvalio.pdf.annotations.components.FormFieldComponent;
import com.solvalio.pdf.annotations.model.Annotation;
import com.solvalio.pdf.annotations.model.AnnotationPreferences;
import com.solvalio.pdf.annotations.model.ComponentAnnotation;
import com.solvalio.pdf.annotations.model.FileAttachmentAnnotation;
import com.solvalio.pdf.annotations.model.SignatureWidget;
import com.solvalio.pdf.annotations.model.Widget;
import com.solvalio.pdf.callbacks.FormCallback;
import com.solvalio.pdf.callbacks.FormCallbackSource;
import com.solvalio.pdf.document.PdfDocument;
import com.solvalio.pdf.document.PdfPage;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.FormField;
import com.solvalio.pdf.forms.impl.AcroFormImpl;
import com.solvalio.pdf.forms.impl.FormSubmitter;
import com.solvalio.pdf.forms.impl.SignatureField;
import com.solvalio.pdf.gui.DefaultSnapshotHandler;
import com.solvalio.pdf.gui.GlassPane;
import com.solvalio.pdf.gui.LoupeTool;
import com.solvalio.pdf.gui.MagnifierTool;
import com.solvalio.pdf.gui.PageComponent;
import com.solvalio.pdf.gui.PageHostRootPane;
import com.solvalio.pdf.gui.PageLoader;
import com.solvalio.pdf.print.PageView;
import com.solvalio.pdf.gui.PanAndZoomTool;
import com.solvalio.pdf.gui.Popups;
import com.solvalio.pdf.gui.PrintDialog;
import com.solvalio.pdf.gui.PrintThread;
import com.solvalio.pdf.gui.ScrollIdleTimer;
import com.solvalio.pdf.gui.SelectTool;
import com.solvalio.pdf.gui.SidebarButtons;
import com.solvalio.pdf.gui.SnapshotTool;
import com.solvalio.pdf.gui.SplitPane;
import com.solvalio.pdf.print.TextSearchDialog;
import com.solvalio.pdf.gui.Tool;
import com.solvalio.ui.sidebar.DocumentSource;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ExtensionFileFilter;
import com.solvalio.pdf.misc.FileDialogs;
import com.solvalio.pdf.misc.IconLoader;
import com.solvalio.pdf.misc.LogHandler;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PathUtils;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.misc.SystemInfo;
import com.solvalio.pdf.misc.ToolBarIcons;
import com.solvalio.pdf.misc.ToolChestSplitState;
import com.solvalio.pdf.misc.UnitPreferences;
import com.solvalio.pdf.misc.ViewerHelper;
import com.solvalio.pdf.misc.ViewerState;
import com.solvalio.pdf.misc.ViewerUtils;
import com.solvalio.pdf.misc.WrapLayout;
import com.solvalio.viewer.actions.ActionHandler;
import com.solvalio.viewer.actions.ActionProcessor;
import com.solvalio.viewer.actions.GoToAction;
import com.solvalio.viewer.actions.GoToRemoteAction;
import com.solvalio.viewer.actions.HideAction;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.viewer.actions.LaunchAction;
import com.solvalio.viewer.actions.LinkHandler;
import com.solvalio.viewer.actions.NamedAction;
import com.solvalio.viewer.actions.ResetFormAction;
import com.solvalio.viewer.actions.SetLayerStateAction;
import com.solvalio.viewer.actions.SubmitFormAction;
import com.solvalio.viewer.actions.UriAction;
import com.solvalio.viewer.actions.ViewerAction;
import com.solvalio.viewer.document.AttachmentOpener;
import com.solvalio.viewer.document.DocumentPageable;
import com.solvalio.viewer.document.LoadedDocument;
import com.solvalio.viewer.document.ViewerDocument;
import com.solvalio.viewer.document.ViewerPage;
import com.solvalio.viewer.history.LocationHistory;
import com.solvalio.viewer.history.ViewerListener;
import com.solvalio.viewer.history.impl.DefaultLocationHistory;
import com.solvalio.viewer.history.impl.Location;
import com.solvalio.viewer.history.impl.LocationHistoryDebugger;
import com.solvalio.viewer.history.impl.PartialLocation;
import com.solvalio.viewer.layout.OneColumnBehavior;
import com.solvalio.viewer.layout.PageLayoutBehavior;
import com.solvalio.viewer.layout.SinglePageBehavior;
import com.solvalio.viewer.layout.SinglePageLayout;
import com.solvalio.viewer.layout.TwoColumnLeftBehavior;
import com.solvalio.viewer.layout.TwoColumnLeftLayout;
import com.solvalio.viewer.layout.TwoColumnRightBehavior;
import com.solvalio.viewer.layout.TwoColumnRightLayout;
import com.solvalio.viewer.layout.TwoPageLeftBehavior;
import com.solvalio.viewer.layout.TwoPageLeftLayout;
import com.solvalio.viewer.layout.TwoPageRightBehavior;
import com.solvalio.viewer.layout.TwoPageRightLayout;
import com.solvalio.viewer.mouse.MouseModel;
import com.solvalio.viewer.panels.AttachmentsPane;
import com.solvalio.viewer.panels.BookmarksPane;
import com.solvalio.viewer.panels.CommentsPane;
import com.solvalio.viewer.panels.LayersPane;
import com.solvalio.viewer.panels.PagesPane;
import com.solvalio.viewer.panels.SignaturesPane;
import com.solvalio.viewer.panels.ToolsPane;
import com.solvalio.bookmarks.AttachmentController;
import com.solvalio.viewer.panels.swing.AttachmentNode;
import com.solvalio.bookmarks.AttachmentsPanel;
import com.solvalio.viewer.panels.swing.BookmarkActionListener;
import com.solvalio.bookmarks.BookmarkPanel;
import com.solvalio.viewer.panels.swing.CommentsPanel;
import com.solvalio.viewer.panels.swing.DefaultToolsPane;
import com.solvalio.bookmarks.LayerPanel;
import com.solvalio.viewer.panels.swing.SignaturePanel;
import com.solvalio.viewer.panels.swing.ThumbnailPanel;
import com.solvalio.bookmarks.ToolbarPanel;
import com.solvalio.viewer.search.QuickSearchBar;
import com.solvalio.viewer.settings.ViewerSettings;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessControlException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;

/**
 * The main panel of the PDF viewer component. It holds the toolbars,
 * side panes and the page views of a PDF document.
 */
public class PdfViewerPanel extends JPanel implements KeyListener, ActionListener, IDocumentListener, CertificateProvider, ActionHandler, DocumentOpener, FormCallbackSource {
	private static final String DEMO_VIEWER_NAME = "jPDFViewer v2016R1.01 - Demo Version";

	/**
	 * The selection model
	 */
	protected DefaultSelectionModel selectionModel;

	/**
	 * The current document
	 */
	private PdfDocument document;

	/**
	 * Opens documents chosen by the user
	 */
	private DocumentOpener documentOpener;

	/**
	 * The pane for displaying the current PDF document
	 */
	protected JScrollPane scrollPane;

	/**
	 * Whether scroll events update the current page
	 */
	private boolean scrollSync = true;

	/**
	 * Splits the viewer area from the comments pane
	 */
	protected SplitPane outerSplit;

	/**
	 * Splits the left panes from the pages
	 */
	private SplitPane leftSplit;

	/**
	 * Created lazily by getLayersPane, which the constructor calls while filling the card panel;
	 * setupHideCommands and loadLayers read the field directly and depend on that call having run
	 * first.
	 */
	protected LayerPanel layersPane;

	/**
	 * Built by createBookmarksPane in the constructor with sync enabled; a subclass may return a
	 * different BookmarkPanel there.
	 */
	protected BookmarkPanel bookmarksPane;

	/**
	 * Built before the side panes, because every pane constructor receives the sidebar and the
	 * card panel; it stays hidden until setSidebarVisible(true).
	 */
	protected SidebarButtons sidebar;

	/**
	 * The history of visited locations
	 */
	private DefaultLocationHistory locationHistory;

	/**
	 * The callbacks object that handles closing and opening documents
	 */
	protected ViewerCallbacks callbacks;

	/**
	 * A card panel that switches between the different left panes
	 */
	protected JPanel cardPanel;

	/**
	 * Created on first use by getMainToolbar, which also fills the zoom combo and wires every
	 * button to actionPerformed. updatePageCountLabel, onZoomSelected, handleEvent and
	 * recordHistory use the field directly, so they rely on the constructor having called
	 * getMainToolbar before.
	 */
	private MainToolbar mainToolbar = null;

	/**
	 * Created by getNavigationToolbar through createViewerToolBar and configureViewerToolBar; the
	 * constructor adds it inside the main toolbar.
	 */
	protected NavigationToolbar navToolbar = null;

	protected JPopupMenu contextMenu;

	/**
	 * The default print settings
	 */
	private PrintSettings printSettings = new PrintSettings(true, true, false, false);

	/**
	 * The constructor casts the result of createPagesPane to ThumbnailPanel, so an override of
	 * that factory has to return a ThumbnailPanel or construction fails.
	 */
	protected ThumbnailPanel pagesPane;

	/**
	 * Created by createAnnotationsPane in the constructor only after outerSplit exists, because
	 * the panel receives the split pane; it is shown inside annotationHost.
	 */
	protected CommentsPanel annotationsPane;

	/**
	 * Built with an AttachmentSaver, so opening and saving attachments from the pane comes back
	 * into this panel.
	 */
	protected AttachmentsPanel attachmentsPane;

	/**
	 * Created lazily by getToolsPane; its mouse model's radio buttons are kept in step with the
	 * toolbar tool buttons.
	 */
	protected ToolsPane toolsPane;

	/**
	 * Created lazily by getSignaturesPane through createSignaturesPane, which a subclass can
	 * override.
	 */
	protected SignaturePanel signaturesPane;

	/**
	 * The pages are added to the content pane of this root pane
	 */
	protected JRootPane pageHost;

	/**
	 * Groups the marquee zoom, hand, select, snapshot and loupe buttons so that selecting one
	 * clears the others.
	 */
	protected ButtonGroup buttonGroup;

	/**
	 * Root pane that wraps the comments pane on the right of outerSplit; onAnnotationAdded also
	 * uses it as the owner for the off-screen tip.
	 */
	private JRootPane annotationHost;

	/**
	 * The current rotation applied to the pages
	 */
	private int rotation = 0;

	/**
	 * Copied onto each new page view in addPageViews and pushed to all existing views by
	 * setForceDisplay.
	 */
	protected boolean forceDisplay = false;

	/**
	 * The last mouse position while dragging the pages
	 */
	private Point dragOrigin;

	/**
	 * Both cursors use a hotspot five pixels from the left edge; the hand cursor is the idle state
	 * and the grab cursor is shown while the pages are dragged.
	 */
	private static final Cursor handCursor = IconLoader.createCursor("hand.png", new Point(5, 0), null);

	private static final Cursor grabCursor = IconLoader.createCursor("hand_grab.png", new Point(5, 0), null);

	/**
	 * Handed to every LoadedDocument the open methods create; it is this panel unless
	 * setViewerHost replaced it.
	 */
	private IDocumentListener viewerHost;

	/**
	 * Taken from ViewerSettings.getInstance in the constructor; storeState is called on it before
	 * a document change and after each rotation, and page views and the pan-and-zoom tool receive
	 * it.
	 */
	protected ViewerSettings settings = null;

	/**
	 * Horizontal and vertical gap used by every page layout; passed as a negative y offset to
	 * scrollTo, it puts the gap above a page's top into view.
	 */
	private static final int PAGE_GAP = 5;

	/**
	 * Margin subtracted from a page's y to get the scroll value at which that page's top is
	 * aligned; applyFitMode and captureLocation both rely on the same value.
	 */
	private static final int PAGE_INSET = 5;

	/**
	 * Action command strings for toolbar buttons and fields. actionPerformed compares them with
	 * ==, which matches because the buttons were given these very constants; a command added
	 * elsewhere must use the constant, not an equal string built at run time.
	 */
	private static final String PRINT_COMMAND = "print";

	private static final String OPEN_COMMAND = "open";

	protected static final String MAG_LESS_COMMAND = "magless";

	protected static final String MAG_MORE_COMMAND = "magmore";

	private static final String MAG_RECT_COMMAND = "magrect";

	protected static final String SET_PAGE_COMMAND = "setpage";

	protected static final String PAGE_MORE_COMMAND = "pagemore";

	protected static final String PAGE_LESS_COMMAND = "pageless";

	protected static final String PAGE_LAST_COMMAND = "pagelast";

	protected static final String PAGE_FIRST_COMMAND = "pagefirst";

	protected static final String PREV_VIEW_COMMAND = "prevview";

	protected static final String NEXT_VIEW_COMMAND = "nextview";

	private static final String ROTATE_CCW_COMMAND = "rotateccw";

	private static final String ROTATE_CW_COMMAND = "rotatecw";

	private static final String SEARCH_TEXT_COMMAND = "searchtext";

	private static final String QUICK_SEARCH_COMMAND = "quicksearch";

	private static final String SNAPSHOT_COMMAND = "snapshot";

	private static final String LOUPE_COMMAND = "loupe";

	private static final String PAN_AND_ZOOM_COMMAND = "panandzoom";

	/**
	 * Set on the navigation toolbar's select and hand buttons, these switch between the text
	 * selection tool and plain page dragging.
	 */
	protected static final String START_SELECT_COMMAND = "StartSelect";

	protected static final String STOP_SELECT_COMMAND = "StopSelect";

	/**
	 * Whether the current location is recorded in the history
	 */
	private boolean historyEnabled = true;

	/**
	 * The current zoom percentage
	 */
	private double zoom;

	// whether annotations are shown inside the page views
	private boolean inlineAnnotations = true;

	/**
	 * Same values as MODE_NONE and MODE_PAGE; setFitMode receives either set.
	 */
	public static final int FIT_NONE = 0;

	public static final int FIT_PAGE = 1;

	/**
	 * When set to 1, applyPageMode hides the sidebar and the left panes instead of following the
	 * document's page mode.
	 */
	private int viewMode = 0;

	private TextSearchDialog searchDialog;

	protected SelectTool selectTool;

	protected MagnifierTool magnifierTool;

	private LoupeTool loupeTool;

	private PanAndZoomTool panAndZoomTool;

	// whether pages should show content
	protected boolean pagesVisible = true;

	/**
	 * Receives the images taken by the snapshot tool; a DefaultSnapshotHandler unless
	 * setSnapshotHandler replaced it.
	 */
	private SnapshotHandler snapshotHandler;

	/**
	 * Supplies the page mode, page layout and zoom to use when a document leaves them empty or
	 * when these settings are marked to override the document.
	 */
	private InitialViewSettings initialViewSettings = new InitialViewSettings();

	/**
	 * Applied to each newly set document in applyDocument when not null.
	 */
	private HighlightSettings highlightSettings = null;

	private LinkHandler linkHandler;

	private ActionProcessor actionHandler;

	/**
	 * Notified in list order; the constructor registers the internal viewerListener first.
	 */
	protected List<ViewerListener> viewerListeners;

	/**
	 * Default width that the constructor replaces with the vertical scroll bar's preferred width;
	 * setTouchMode passes it to Popups.applyTouchMode.
	 */
	private double scrollBarWidth = 17.0;

	/**
	 * Restarted on every scroll bar adjustment and reset when a page is inserted or deleted; the
	 * static block assigns it this class's previous and next page commands.
	 */
	private ScrollIdleTimer scrollIdleTimer = null;

	public static final int MODE_NONE = 0;

	public static final int MODE_PAGE = 1;

	public static final int MODE_WIDTH = 2;

	/**
	 * Starts at 2, which is MODE_WIDTH, so pages fit the viewer width until a document or the user
	 * sets another mode.
	 */
	private int fitMode = 2;

	protected static final String ACTUAL_SIZE_COMMAND = "actualsize";

	protected static final String FIT_PAGE_COMMAND = "fitpage";

	protected static final String FIT_WIDTH_COMMAND = "fitwidth";

	/**
	 * Pattern "##.#" gives at most one decimal, so 133.333 becomes "133.3"; the same format parses
	 * combo items in onZoomSelected and writes values into the combo in setZoomValue.
	 */
	private static final DecimalFormat ZOOM_FORMAT;

	/**
	 * Layout modes compared with pageLayout.getMode(); in SINGLE_PAGE, TWO_PAGE_LEFT and
	 * TWO_PAGE_RIGHT the pages are shown one view at a time, the others scroll continuously.
	 */
	public static final int LAYOUT_ONE_COLUMN = 0;

	public static final int LAYOUT_SINGLE_PAGE = 1;

	public static final int LAYOUT_TWO_PAGE_LEFT = 2;

	public static final int LAYOUT_TWO_COLUMN_LEFT = 3;

	public static final int LAYOUT_TWO_PAGE_RIGHT = 4;

	public static final int LAYOUT_TWO_COLUMN_RIGHT = 5;

	/**
	 * True while a wheel-driven page change is settling; onMouseWheel skips further page flips
	 * until wheelTimer clears it 150 ms later.
	 */
	private boolean wheelScrolling = false;

	// resets the wheel flag shortly after a page change by the mouse wheel
	private Timer wheelTimer = new Timer(150, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent ae) {
			wheelScrolling = false;
		}
	});

	/**
	 * Strategy for the current layout that finds the page at a scroll position, steps between
	 * pages, computes the fit zoom and scrolls to locations; replaced by setLayoutMode.
	 */
	private PageLayoutBehavior pageLayout = new OneColumnBehavior();

	/**
	 * When true, page views get their content from PageLoader after the current event; when false,
	 * addPageViews loads each page's annotations at once and fills the comments pane immediately.
	 */
	private boolean defaultBehaviour = true;

	/**
	 * Feeds combo selections into onZoomSelected; setZoomValue switches it off while it changes
	 * the combo itself.
	 */
	private ZoomItemListener zoomItemListener = new ZoomItemListener();

	/**
	 * Attached to both scroll bars in the constructor so every scroll updates the current page
	 * through onAdjustment.
	 */
	private AdjustmentListener adjustmentListener = new AdjustmentListener() {
		@Override
		public void adjustmentValueChanged(AdjustmentEvent e) {
			onAdjustment(e);
		}
	};

	private MouseMotionAdapter mouseMotionListener = new MouseMotionAdapter() {
		@Override
		public void mouseDragged(MouseEvent e) {
			onMouse(e);
		}
	};

	/**
	 * Listens to leftSplit's dividerLocation so that dragging the divider nearly closed hides the
	 * left panes.
	 */
	private PropertyChangeListener propertyListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			onPropertyChange(evt);
		}
	};

	/**
	 * Registered on the page host's content pane and on each page view, so a press, drag or
	 * release on a page or on the gap between pages starts page dragging.
	 */
	protected MouseListener mouseListener = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			onMouse(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			onMouse(e);
		}
	};

	private MouseWheelListener mouseWheelListener = new MouseWheelListener() {
		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			onMouseWheel(e);
		}
	};

	/**
	 * History is turned off while a resize refits the zoom, so resizing the window never adds
	 * location entries.
	 */
	private ComponentListener componentListener = new ComponentAdapter() {
		@Override
		public void componentResized(ComponentEvent e) {
			setHistoryEnabled(false);
			onComponentResized(e);
			setHistoryEnabled(true);
		}
	};

	/**
	 * Attached to each layer by loadLayers and handleEvent so visibility changes from any source
	 * reach the viewer.
	 */
	protected LayerListener layerListener = new LayerListener() {
		@Override
		public void stateChanged(Layer layer, boolean isVisible) {
			// Every page image is invalidated and each thumbnail rebuilt, because a layer may
			// appear on any page; the layer pane's checkbox is updated to match.
			refreshPages();
			pageHost.repaint();
			layersPane.setLayerChecked(layer, isVisible);
			for (int i = 0; i < getDocument().getPageCount(); i++) {
				pagesPane.updateThumbnail(null, i);
				refreshPageView(i);
			}
		}

		@Override
		public void propertyChanged(Layer layer) {
			// The layer's updated properties are written to the document first, then the layer
			// pane row is refreshed; a PDFException only prints its stack trace.
			try {
				((ViewerDocument) getDocument()).updateLayer(layer);
				((LayerPanel) getLayersPane()).refreshLayer(layer);
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Internal listener that enables the back and forward view buttons whenever the location or
	 * the document changes.
	 */
	private ViewerListener viewerListener = new ViewerListener() {
		@Override
		public void locationChanged(PdfViewerPanel source, boolean fromHistory) {
			updateNavButtons();
		}

		@Override
		public void documentChanged(PdfViewerPanel source) {
			updateNavButtons();
		}

		@Override
		public void historyStartReached(PdfViewerPanel source) {
		}

		@Override
		public void historyEndReached(PdfViewerPanel source) {
		}

		@Override
		public void documentChanging(PdfViewerPanel source) {
		}
	};

	/**
	 * Zoom values closer than 0.05 percent to a combo entry count as equal to it in stepZoom.
	 */
	private static double ZOOM_TOLERANCE;

	private QuickSearchBar quickSearch = null;

	static {
		// The scroll idle timer sends this class's page commands, so its page changes come back
		// through actionPerformed.
		ScrollIdleTimer.PREVIOUS_PAGE_COMMAND = PAGE_LESS_COMMAND;
		ScrollIdleTimer.NEXT_PAGE_COMMAND = PAGE_MORE_COMMAND;
		ZOOM_FORMAT = new DecimalFormat("##.#");
		Logging.setHandler(new LogHandler());
		Logging.setEnabled(true);
		Logging.setDebug(false);
		ZOOM_TOLERANCE = 0.05;
	}

	/**
	 * Factory for the bookmark action listener; createBookmarksPane builds its own handler
	 * directly rather than calling this.
	 */
	protected AnnotationActionHandler createAnnotationHandler() {
		return new AnnotationActionHandler();
	}

	/**
	 * Constructs an empty viewer
	 */
	public PdfViewerPanel() {
		// The panel starts as its own document host and document opener; setViewerHost and
		// setDocumentOpener replace them later.
		viewerHost = this;
		documentOpener = this;
		callbacks = createCallbacks();

		setLayout(new BorderLayout());
		setBorder(new LineBorder(Color.gray, 1));
		setPreferredSize(new Dimension(800, 600));

		// Each component in this root pane's content pane is one page view, in page order, so
		// component index i always holds page number i + 1.
		pageHost = new PageHostRootPane();
		pageHost.getContentPane().setLayout(new WrapLayout(0, PAGE_GAP, PAGE_GAP));

		// Creates the selection model before any page view or handler can ask for it.
		getSelectionModel();
		pageHost.getContentPane().setCursor(handCursor);
		pageHost.getContentPane().addMouseListener(mouseListener);
		pageHost.getContentPane().addMouseMotionListener(mouseMotionListener);
		pageHost.getContentPane().addKeyListener(this);

		// Create a scroll panel to contain the pages
		scrollPane = new JScrollPane(pageHost);
		// Simple scroll mode repaints the whole viewport on each scroll instead of copying pixels.
		scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
		// Both scroll bars feed onAdjustment, which keeps the page field, thumbnails and history
		// in step with scrolling.
		scrollPane.getHorizontalScrollBar().addAdjustmentListener(adjustmentListener);
		scrollPane.getVerticalScrollBar().addAdjustmentListener(adjustmentListener);

		scrollPane.setMinimumSize(new Dimension(25, 25));
		scrollPane.addComponentListener(componentListener);

		JPanel toolbarHolder = new JPanel();
		toolbarHolder.setLayout(new BorderLayout());
		// The navigation toolbar is placed inside the main toolbar before icons are applied, so
		// updateIcons reaches the buttons of both.
		getMainToolbar().add(getNavigationToolbar());
		toolbarHolder.add(getMainToolbar(), BorderLayout.NORTH);
		updateIcons();
		// Only one of these tool buttons can be selected at a time.
		getButtonGroup().add(getMainToolbar().getMarqueeZoomButton());
		getButtonGroup().add(getNavigationToolbar().getHandButton());
		getButtonGroup().add(getNavigationToolbar().getSelectButton());
		getButtonGroup().add(getNavigationToolbar().getSnapshotButton());
		getButtonGroup().add(getMainToolbar().getLoupeButton());
		this.add(toolbarHolder, BorderLayout.NORTH);

		// The glass pane of the page host carries the active tool; the tools fetch it through
		// getRootPane, which returns pageHost.
		GlassPane pdfGlassPane = new GlassPane(this);
		pageHost.setGlassPane(pdfGlassPane);

		sidebar = new SidebarButtons(this);
		sidebar.setVisible(false);
		this.add(sidebar, BorderLayout.WEST);

		// Card names "Pages", "Bookmarks", "Layers", "Attachments" and "Signatures" identify the
		// left panes within one card layout.
		cardPanel = new JPanel();
		cardPanel.setLayout(new CardLayout());

		pagesPane = (ThumbnailPanel) createPagesPane();
		cardPanel.add(pagesPane, "Pages");

		bookmarksPane = createBookmarksPane();
		bookmarksPane.setSyncEnabled(true);
		cardPanel.add(bookmarksPane, "Bookmarks");

		// The first call to getLayersPane creates the layers panel here.
		cardPanel.add((LayerPanel) getLayersPane(), "Layers");

		attachmentsPane = new AttachmentsPanel(new AttachmentSaver(), false, this, sidebar, cardPanel);
		cardPanel.add(attachmentsPane, "Attachments");
		cardPanel.add((SignaturePanel) getSignaturesPane(), "Signatures");

		// The wheel listener sits on the page host, so onMouseWheel has to forward scroll events
		// to the scroll pane itself.
		pageHost.addMouseWheelListener(mouseWheelListener);
		leftSplit = new SplitPane(1);
		leftSplit.setLeftComponent(cardPanel);
		leftSplit.setRightComponent(scrollPane);
		leftSplit.setResizeWeight(0.0);
		// Only divider moves on the left split are watched; the outer split is not.
		leftSplit.addPropertyChangeListener("dividerLocation", propertyListener);
		outerSplit = new SplitPane(0);
		// Needs outerSplit already constructed, since the comments panel receives it.
		createAnnotationsPane();
		outerSplit.setLeftComponent(leftSplit);
		annotationHost = new JRootPane();
		annotationHost.getContentPane().add(annotationsPane);
		outerSplit.setRightComponent(annotationHost);
		outerSplit.setResizeWeight(0.75);

		// Both side areas start hidden; applyPageMode or the sidebar opens them once a document is
		// set.
		leftSplit.setFirstVisible(false);
		outerSplit.setSecondVisible(false);

		this.add(outerSplit, BorderLayout.CENTER);

		snapshotHandler = new DefaultSnapshotHandler();

		// Requires all six panes to exist, because it wires each pane's hide button to
		// actionPerformed.
		setupHideCommands();

		// the wheel timer fires once per page change
		wheelTimer.setRepeats(false);

		// switch between the default and the hand cursor
		addPropertyChangeListener(UnitPreferences.getDefaultCursorKey().toString(), new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (ColorUtil.toBoolean(evt.getNewValue(), false)) {
					pageHost.getContentPane().setCursor(Cursor.getDefaultCursor());
				} else {
					pageHost.getContentPane().setCursor(handCursor);
				}
			}
		});

		// deselect form field components when the property is turned off
		addPropertyChangeListener(UnitPreferences.getFieldSelectionKey().toString(), new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (!ColorUtil.toBoolean(evt.getNewValue(), false)) {
					// When field selection is switched off, only form field components are
					// deselected; other selected annotations stay selected.
					for (int i = 0; i < getSelectionModel().getSelection().size(); i++) {
						AnnotationComponent component = (AnnotationComponent) getSelectionModel().getSelection().get(i);
						if (component instanceof FormFieldComponent) {
							component.setSelected(false);
						}
					}
				}
			}
		});

		viewerListeners = new ArrayList<ViewerListener>();
		addViewerListener(viewerListener);

		// Registered as a preference on this panel so components reading UnitPreferences find the
		// same settings object.
		settings = ViewerSettings.getInstance();
		UnitPreferences.setProperty(this, settings);

		// Setting the system property to "true" attaches a debugger to the location history.
		if ("true".equals(System.getProperty("solvalio.debug.locationhistory"))) {
			new LocationHistoryDebugger(this);
		}

		// Measured after the scroll pane exists, replacing the 17-pixel default.
		scrollBarWidth = getScrollPane().getVerticalScrollBar().getPreferredSize().getWidth();

		scrollIdleTimer = new ScrollIdleTimer(this);
		UnitPreferences.setProperty(this, new AnnotationPreferences());
	}

	/**
	 * The default callbacks open a source in this panel and close by setting a null document; the
	 * openingDocument flag is not used.
	 */
	protected ViewerCallbacks createCallbacks() {
		return new ViewerCallbacks() {
			@Override
			public void openSource(DocumentSource source) throws PDFException {
				PdfViewerPanel.this.openSource(source);
			}

			@Override
			public void closeDocument(boolean openingDocument) {
				setDocument((PdfDocument) null);
			}
		};
	}

	/**
	 * The five left panes share the "HideLeftPanes" command and the comments pane uses
	 * "HideAnnotPane"; both are handled in actionPerformed.
	 */
	private void setupHideCommands() {
		pagesPane.getToolbar().getHideButton().setActionCommand("HideLeftPanes");
		pagesPane.getToolbar().getHideButton().addActionListener(this);

		bookmarksPane.getToolbar().getHideButton().setActionCommand("HideLeftPanes");
		bookmarksPane.getToolbar().getHideButton().addActionListener(this);

		attachmentsPane.getToolbar().getHideButton().setActionCommand("HideLeftPanes");
		attachmentsPane.getToolbar().getHideButton().addActionListener(this);

		layersPane.getToolbar().getHideButton().setActionCommand("HideLeftPanes");
		layersPane.getToolbar().getHideButton().addActionListener(this);

		signaturesPane.getToolbar().getHideButton().setActionCommand("HideLeftPanes");
		signaturesPane.getToolbar().getHideButton().addActionListener(this);

		annotationsPane.getToolbar().getHideButton().setActionCommand("HideAnnotPane");
		annotationsPane.getToolbar().getHideButton().addActionListener(this);
	}

	/**
	 * Sets the current PDF document. This can be called from another thread.
	 * @param document The PDF document to display
	 */
	public void setDocument(PdfDocument document) {
		setDocument(document, true);
	}

	/**
	 * Sets the current PDF document. This can be called from another thread.
	 */
	protected void setDocument(final PdfDocument document, final boolean shouldDisplay) {
		// On the event dispatch thread the document is applied directly; from any other thread
		// invokeAndWait blocks the caller until it is applied, and any failure, including one
		// thrown inside applyDocument, is logged rather than thrown back.
		if (SwingUtilities.isEventDispatchThread()) {
			applyDocument(document, shouldDisplay);
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						applyDocument(document, shouldDisplay);
					}
				});
			} catch (Throwable e) {
				Product.logError(e);
			}
		}
	}

	/**
	 * Called only after this.document has been set; the loop reads that field, while the parameter
	 * is used for the comments pane.
	 */
	private void addPageViews(PdfDocument doc) {
		((DefaultSelectionModel) getSelectionModel()).clear();

		Container pageViewsPane = pageHost.getContentPane();
		for (int i = 0; i < document.getPageCount(); i++) {
			PageView pg = createPageView(document.getPage(i));

			// Viewer rotation plus the page's own rotation, in degrees, converted to radians; a
			// viewer rotation of 90 on a page rotated 270 gives 360 degrees.
			pg.setRotation(Math.toRadians(rotation + pg.getPageRotation()));
			pg.setForceDisplay(forceDisplay);
			pg.addMouseListener(mouseListener);
			pg.addMouseMotionListener(mouseMotionListener);

			pageViewsPane.add(pg);
			// Without the default behaviour, each page's annotations are loaded right away instead
			// of by the deferred PageLoader.
			if (!defaultBehaviour) {
				pg.loadAnnotations();
			}

			// In the page-by-page layouts every view starts hidden; the layout's showPage later
			// makes the current page or pair visible.
			if (pageLayout.getMode() == LAYOUT_SINGLE_PAGE
					|| pageLayout.getMode() == LAYOUT_TWO_PAGE_LEFT
					|| pageLayout.getMode() == LAYOUT_TWO_PAGE_RIGHT) {
				pg.setVisible(false);
			}
		}

		// Loading is deferred with invokeLater so it runs after the page views are added and laid
		// out.
		if (defaultBehaviour) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					PageLoader.loadPages(PdfViewerPanel.this);
				}
			});
		} else {
			// update the annotations list
			CommentsPanel annotsPane = (CommentsPanel) getAnnotationsPane();
			annotsPane.setDocument(doc, null);
			// The toggle is enabled from the value setContentAvailable returns.
			annotsPane.setToggleEnabled(annotsPane.setContentAvailable(!annotsPane.isEmpty()));
		}
	}

	/**
	 * Runs on the event dispatch thread only. The order matters: listeners are told first, the old
	 * document's page close actions run while this.document still refers to it, the panes and page
	 * views are rebuilt, the view is positioned, and only then is the document listener attached
	 * and listeners told the change is done.
	 */
	private void applyDocument(PdfDocument doc, boolean shouldDisplay) {
		fireDocumentChanging();

		// remove listener for previous document
		if (this.document != null) {
			this.document.removeDocumentListener(this);
		}

		// check for scripted settings
		ViewerState viewerState = (ViewerState) getClientProperty(ViewerState.SETTINGS_KEY);
		// A ViewerState stored under SETTINGS_KEY wins; otherwise one is built from the view
		// properties, and its page layout is applied. The stored state is cleared so it is used
		// for one document only.
		if (viewerState != null || (viewerState = ViewerState.fromViewProperties(this, doc, (String[]) getClientProperty(ViewerState.VIEW_PROPERTY_KEY))) != null) {
			applyPageLayout(viewerState.getPageLayout());
			putClientProperty(ViewerState.SETTINGS_KEY, null);
		}

		// clear the location history
		locationHistory = new DefaultLocationHistory();

		boolean currentHistoryState = historyEnabled;
		// History is off while the new document is set up, so the goToPage and zoom calls below
		// add no entries; the earlier state is restored near the end.
		setHistoryEnabled(false);

		if (this.document != null) {
			// Close actions run for the page seen in the viewport before the field changes,
			// because runPageCloseActions reads getDocument().
			runPageCloseActions(getVisiblePage() - 1);
		}

		this.document = doc;

		if (viewerState != null) {
			rotation = viewerState.getRotation();
		} else {
			rotation = 0;
		}

		// An active loupe is cancelled, since it belongs to the old pages.
		Tool tool = ((GlassPane) getRootPane().getGlassPane()).getActiveTool();
		if (tool != null && tool instanceof LoupeTool) {
			tool.cancel();
		}

		// doClick sends the click through actionPerformed, which stops the tool when the button
		// ends up unselected, so the button state and the tool change together.
		if (getPanAndZoomTool().isActive()) {
			getMainToolbar().getPanAndZoomButton().doClick();
		}

		// store the user's latest selections so they are used for the new document
		settings.storeState(this);

		// All old page views go, and the page field is cleared so goToPage sees no previous page
		// for the new document.
		pageHost.getContentPane().removeAll();
		getMainToolbar().getPageField().setText("");
		validate();

		// The document's own layout is applied only when no viewer state already chose one and the
		// document is to be displayed.
		if (viewerState == null && doc != null && shouldDisplay) {
			applyPageLayout(doc.getPageLayout());
		}

		if (searchDialog != null) {
			searchDialog.setDocument(doc);
		}

		updatePageCountLabel();

		// reset the side panes
		sidebar.getCommentsButton().setSelected(false);
		sidebar.clearSelection();

		// With a document, the panes are filled from it, the page mode chosen, page views built
		// and the first view positioned.
		if (this.document != null) {
			if (highlightSettings != null) {
				this.document.setHighlightSettings(highlightSettings);
			}

			loadLayers();
			pagesPane.setDocument(this.document);
			updateAttachments();
			updateBookmarksPane();
			updateSignaturesPane();

			applyPageMode(viewerState);

			addPageViews(this.document);

			validate();

			// restore previous tool chest width
			ToolChestSplitState toolState = (ToolChestSplitState) getClientProperty("ToolChestSplitKey");
			if (toolState != null) {
				toolState.getSplitPane().setLocation(toolState.getWidth());
				toolState.getSplitPane().setExpanded(true);
				putClientProperty("ToolChestSplitKey", null);
			}

			// A saved destination first brings its page up (index plus one), then handleAction
			// applies its exact position and zoom.
			if (viewerState != null && viewerState.getDestination() != null) {
				goToPage(viewerState.getDestination().getPage().getIndex() + 1);
				handleAction(viewerState.getDestination());
			} else {
				// Without a destination, a displayed document gets its initial zoom and opens at
				// its start page (zero-based, so plus one); a document not displayed just goes to
				// page 1 without zooming.
				if (shouldDisplay) {
					applyInitialZoom();
					validate();
				}

				if (shouldDisplay) {
					goToPage(this.document.getStartPage() + 1);
				} else {
					goToPage(1);
				}
			}

			// The first location of the new document is recorded only if history was on before the
			// change.
			setHistoryEnabled(currentHistoryState);
			if (currentHistoryState) {
				recordHistory(false);
			}

			// The listener is attached last, so events raised during setup are not handled twice.
			this.document.addDocumentListener(this);

			// register for form events
			if (((ViewerDocument) this.document).getFormCallback() != null) {
				((ViewerDocument) this.document).getFormCallback().attachViewer(this);
			} else {
				((ViewerDocument) this.document).setFormCallbackSource((FormCallbackSource) this);
			}

			resetNavigation();
		} else {
			// With no document every pane, the selection and the field component cache are cleared
			// and the side areas hidden.
			setSidebarVisible(false);
			setLeftPanesVisible(false);
			pagesPane.clear();
			annotationsPane.clear();
			attachmentsPane.clear();
			signaturesPane.clear();
			bookmarksPane.clear();
			layersPane.clear();
			((DefaultSelectionModel) getSelectionModel()).clear();
			FieldComponentCache.reset();
			setHistoryEnabled(currentHistoryState);
		}

		// The internal listener reacts here by updating the back and forward buttons.
		fireDocumentChanged();
	}

	/**
	 * Changes the visibility of the page content.
	 */
	public void setPagesVisible(boolean pagesVisible) {
		// Nothing happens if the value is unchanged. The loop uses 1-based page numbers for the
		// views and 0-based indexes for thumbnails and the pan-and-zoom view.
		if (this.pagesVisible != pagesVisible) {
			this.pagesVisible = pagesVisible;

			// RenderSettings receives the same flag, so rendering elsewhere follows it too.
			RenderSettings.setPagesVisible(pagesVisible);

			for (int i = 1; i <= getPageCount(); i++) {
				((PageView) getPage(i)).setContentVisible(pagesVisible);
				pagesPane.updateThumbnail(document.getPage(i - 1), i - 1);
				refreshPageView(i - 1);
			}
		}
	}

	/**
	 * @return whether the content of the pages is visible
	 */
	public boolean isPagesVisible() {
		return pagesVisible;
	}

	/**
	 * Shows the localized "of" followed by the page count, for example "of 12", or an empty label
	 * when no document is open.
	 */
	private void updatePageCountLabel() {
		String label = "";
		if (document != null) {
			label = Messages.bundle.getString("of") + " " + document.getPageCount();
		}
		mainToolbar.getPageCountLabel().setText(label);
		mainToolbar.revalidate();
		mainToolbar.repaint();
	}

	/**
	 * Rebuilds the layer list from the document and attaches layerListener to each layer; the
	 * layers toggle is enabled only when the document has at least one layer.
	 */
	private void loadLayers() {
		layersPane.getLayersPanel().removeAll();
		for (int i = 0; i < document.getLayerCount(); i++) {
			Layer layer = document.getLayer(i);
			layersPane.addLayer(layer);
			layer.addLayerListener(layerListener);
		}
		layersPane.getLayersPanel().revalidate();
		layersPane.getLayersPanel().repaint();
		boolean btnEnabled = layersPane.setContentAvailable(document.getLayerCount() > 0);
		layersPane.setToggleEnabled(btnEnabled);
	}

	/**
	 * The monitor may be null; the comments pane is refilled from the whole document and its
	 * toggle updated.
	 */
	private void refreshAnnotations(ProgressDialog monitor) {
		annotationsPane.setDocument(document, monitor);
		updateAnnotationPane();
	}

	/**
	 * When the pane has content and the comments area is open, the sidebar's comments button is
	 * selected to match.
	 */
	private void updateAnnotationPane() {
		if (annotationsPane.setContentAvailable(!annotationsPane.isEmpty())) {
			annotationsPane.setToggleEnabled(true);
			if (outerSplit.isSecondVisible()) {
				sidebar.select(annotationsPane.getSidebarButton());
			}
		} else {
			annotationsPane.setToggleEnabled(false);
		}
	}

	/**
	 * Refills the attachments pane and enables its toggle only when it has entries.
	 */
	private void updateAttachments() {
		attachmentsPane.setDocument(document);
		refreshAttachmentsToggle();
	}

	/**
	 * Reused after single annotation changes, without refilling the pane.
	 */
	private void refreshAttachmentsToggle() {
		boolean btnEnabled = attachmentsPane.setContentAvailable(!attachmentsPane.isEmpty());
		attachmentsPane.setToggleEnabled(btnEnabled);
	}

	/**
	 * Refills the signatures pane and enables its toggle only when it has entries.
	 */
	private void updateSignaturesPane() {
		signaturesPane.setDocument(document);
		refreshSignaturesToggle();
	}

	private void refreshSignaturesToggle() {
		boolean btnEnabled = signaturesPane.setContentAvailable(!signaturesPane.isEmpty());
		signaturesPane.setToggleEnabled(btnEnabled);
	}

	/**
	 * Refills the bookmarks pane and enables its toggle only when it has entries.
	 */
	private void updateBookmarksPane() {
		bookmarksPane.setDocument(document);
		refreshBookmarksToggle();
	}

	private void refreshBookmarksToggle() {
		boolean btnEnabled = bookmarksPane.setContentAvailable(!bookmarksPane.isEmpty());
		bookmarksPane.setToggleEnabled(btnEnabled);
	}

	/**
	 * Applies the initial page mode.
	 */
	private void applyPageMode(ViewerState viewerState) {
		// View mode 1 always hides the side panes. Otherwise the document's page mode is used
		// unless empty or overridden by the initial view settings, which default to "UseThumbs"; a
		// viewer state, when given, overrides both. For example, a document asking for
		// "UseOutlines" opens the bookmarks pane.
		if (viewMode == 1) {
			setSidebarVisible(false);
			setLeftPanesVisible(false);
		} else {
			String pageMode = document.getPageMode();
			if (ColorUtil.isEmpty((Object) pageMode) || initialViewSettings.overridesPageMode()) {
				pageMode = initialViewSettings.getPageMode();
				if (ColorUtil.isEmpty((Object) pageMode)) {
					pageMode = "UseThumbs";
				}
			}
			// The viewer state's page mode replaces whatever was chosen above.
			if (viewerState != null) {
				pageMode = viewerState.getPageMode();
			}

			// "UseNone" and "FullScreen" both show the sidebar buttons with the left panes
			// collapsed.
			if (ColorUtil.isEqual(pageMode, "UseNone")) {
				setSidebarVisible(true);
				setLeftPanesVisible(false);
			} else if (ColorUtil.isEqual(pageMode, "UseOutlines")) {
				// When the bookmarks pane has no parent container, the thumbnails are shown
				// instead; setDisplayed is skipped when the pane's display state is already 2.
				if (bookmarksPane.getParent() != null) {
					if (bookmarksPane.getDisplayState() != 2) {
						getBookmarksPane().setDisplayed(true);
					}
				} else if (getPagesPane().getDisplayState() != 2) {
					getPagesPane().setDisplayed(true);
				}
			} else if (ColorUtil.isEqual(pageMode, "UseThumbs")) {
				if (getPagesPane().getDisplayState() != 2) {
					getPagesPane().setDisplayed(true);
				}
			} else if (ColorUtil.isEqual(pageMode, "UseAttachments")) {
				if (getAttachmentsPane().getDisplayState() != 2) {
					getAttachmentsPane().setDisplayed(true);
				}
			} else if (ColorUtil.isEqual(pageMode, "FullScreen")) {
				setSidebarVisible(true);
				setLeftPanesVisible(false);
			} else if (getPagesPane().getDisplayState() != 2) {
				getPagesPane().setDisplayed(true);
			}
		}
	}

	/**
	 * Handles the passed action.
	 * @param action the action to be handled
	 */
	@Override
	public void handleAction(ViewerAction action) {
		// Dispatches on the action's class; action types not listed here are ignored.
		if (action instanceof GoToAction) {
			GoToAction goTo = (GoToAction) action;

			// A page index of -1 gives a target of 0, and the go-to is skipped.
			int targetPage = goTo.getPage().getIndex() + 1;
			int left = goTo.getLeft();
			int top = goTo.getTop();
			int fitType = goTo.getFitType();
			// The action stores zoom as a factor, so 1.5 becomes 150 percent.
			double zoom = goTo.getZoom() * 100.0;

			if (targetPage != 0) {
				// Fit type 4 sets an explicit zoom, 2 fits the width, 1 and 3 fit the page; any
				// other type keeps the current fit mode and only scrolls. These match the codes
				// captureLocation writes.
				if (fitType == 4) {
					fitMode = MODE_NONE;
					setZoom(zoom);
				} else if (fitType != 1 && fitType != 3) {
					if (fitType == 2) {
						fitMode = MODE_WIDTH;
						if (document.getPageCount() > 0) {
							// The fit zoom is computed by the layout for page index 0, and only
							// when the document has pages.
							setZoom(pageLayout.fitZoom(this, 0));
						}
					}
				} else {
					fitMode = MODE_PAGE;
					if (document.getPageCount() > 0) {
						setZoom(pageLayout.fitZoom(this, 0));
					}
				}
				// A negative left offset is raised to 0 before scrolling to the target position.
				scrollPageTo(targetPage, top, Math.max(0, left));
			}
		} else if (action instanceof GoToRemoteAction) {
			try {
				GoToRemoteAction remote = (GoToRemoteAction) action;
				// A relative file name is resolved against the location the current document came
				// from.
				String urlPath = PathUtils.resolve(remote.getFile(), PathUtils.getBase(document.getSourceInfo()));

				// An external opener, when installed, takes the file; otherwise it opens in this
				// panel with history off, then goes to the requested page unless it is -1.
				if (BookmarkPanel.getExternalOpener() != null) {
					BookmarkPanel.getExternalOpener().openFile(this, urlPath, remote.getPageNumber());
				} else {
					setHistoryEnabled(false);
					openFile(urlPath);
					setHistoryEnabled(true);

					if (remote.getPageNumber() != -1) {
						goToPage(remote.getPageNumber());
					}
				}
			} catch (Exception e) {
				showError(action.getDescription(), e);
			}
		} else if (action instanceof UriAction) {
			String uriPath = ((UriAction) action).getUri();

			if (!ColorUtil.isEmpty((Object) uriPath)) {
				try {
					// open PDF files within the viewer when possible
					if (uriPath.toLowerCase().endsWith(".pdf") && BookmarkPanel.getExternalOpener() != null) {
						try {
							BookmarkPanel.getExternalOpener().openUrl(this, new URL(uriPath));
						} catch (Exception e) {
							if (Product.isDebug()) {
								e.printStackTrace();
							}
							SystemInfo.openInBrowser(uriPath);
						}
					} else {
						// Non-PDF URIs, or PDF URIs with no external opener, are handed to
						// SystemInfo.browse.
						SystemInfo.browse(uriPath, this);
					}
				} catch (Exception e) {
					if (Product.isDebug()) {
						e.printStackTrace();
					}
					MessageDialog.showErrorWithException(this, action.toString(), e.getMessage(), e);
				}
			}
		} else if (action instanceof LaunchAction) {
			try {
				// The path is resolved like a remote go-to; a missing file raises a PDFException
				// that the catch below shows.
				String filePath = PathUtils.resolve(((LaunchAction) action).getFile(), PathUtils.getBase(document.getSourceInfo()));

				File launchFile = new File(filePath);

				if (!launchFile.exists()) {
					throw new PDFException("Could not find file: " + launchFile.getPath());
				}

				// PDF files open in the viewer or the external opener at page 1; any other file is
				// opened by the system only after confirmLaunch returns true.
				if (launchFile.getName().toLowerCase().endsWith(".pdf")) {
					if (BookmarkPanel.getExternalOpener() != null) {
						BookmarkPanel.getExternalOpener().openFile(this, filePath, 1);
					} else {
						openFile(filePath);
					}
				} else if (confirmLaunch(launchFile)) {
					// let the system open other files once the user agrees
					SystemInfo.openFile(launchFile, this);
				}
			} catch (PDFException pdfe) {
				MessageDialog.showErrorWithException(this, action.toString(), pdfe.getMessage(), pdfe);
			} catch (Exception e) {
				showError(action.getDescription(), e);
			}
		} else if (action instanceof HideAction) {
			HideAction hideAction = (HideAction) action;
			// Fields captured with the action are used as they are; otherwise the names are looked
			// up in the form and names without a field are skipped.
			Vector fields = hideAction.getFields();

			// look the fields up by name if they were not captured
			if (fields == null) {
				fields = new Vector<>();
				for (int i = 0; i < hideAction.getFieldNames().size(); i++) {
					FormField field = getDocument().getAcroForm().getField(((String) hideAction.getFieldNames().get(i)).toString());
					if (field != null) {
						fields.add(field);
					}
				}
			}
			// Each widget of each field is hidden or shown, loses its highlight, and the selection
			// model's hidden-component list gains or loses its component without duplicates.
			if (fields != null && fields.size() > 0) {
				try {
					for (int j = 0; j < fields.size(); j++) {
						((FormField) fields.get(j)).setHidden(hideAction.isHide());
						for (int k = 0; k < ((FormField) fields.get(j)).getWidgets().size(); k++) {
							FieldWidget widget = (FieldWidget) ((FormField) fields.get(j)).getWidgets().get(k);
							widget.setHighlighted(false);
							widget.setHidden(hideAction.isHide());

							if (widget.isHidden() && !selectionModel.getHiddenComponents().contains(widget.getComponent())) {
								selectionModel.getHiddenComponents().add(widget.getComponent());
							} else if (!widget.isHidden() && selectionModel.getHiddenComponents().contains(widget.getComponent())) {
								selectionModel.getHiddenComponents().remove(widget.getComponent());
							}
						}
					}
					// Success returns at once; a failure shows an error dialog and is logged.
					return;
				} catch (Exception e) {
					MessageDialog.showErrorWithException(this, action.getDescription(), Messages.bundle.getString("Errorhidingfield"), e);
					Product.logError(e);
				}
			} else {
				Product.logMessage("Null Field in PDFViewerBean.handleActions: Hide / Show Action");
			}
		} else if (action instanceof ResetFormAction) {
			// Without a form nothing is reset.
			AcroForm form = getDocument().getAcroForm();

			if (form != null) {
				try {
					ResetFormAction resetAction = (ResetFormAction) action;

					if (resetAction.getFieldList() != null) {
						// flag bit 1 means the listed fields are excluded
						boolean exclude = (resetAction.getFlags() & 1) != 0;
						((AcroFormImpl) form).resetFields(FieldNames.toList(resetAction.getFieldList()), exclude);
					} else {
						// With no field list, every field is reset.
						form.resetAll();
					}
					((SignaturePanel) getSignaturesPane()).refresh();
				} catch (PDFException pdfe) {
					MessageDialog.showErrorWithException(this, action.toString(), pdfe.getMessage(), pdfe);
					Product.logError(pdfe);
				}
			}
		} else if (action instanceof SetLayerStateAction) {
			// Each state lists layers and a mode: OFF hides them, TOGGLE flips them, any other
			// mode shows them. For example, TOGGLE on a visible layer hides it. Pages are
			// refreshed after each state.
			Vector states = ((SetLayerStateAction) action).getStates();
			for (int i = 0; i < states.size(); i++) {
				SetLayerStateAction.State state = (SetLayerStateAction.State) states.get(i);
				Vector layers = state.getLayers();
				for (int m = 0; m < layers.size(); m++) {
					Layer layer = (Layer) layers.get(m);
					if (state.getMode() == SetLayerStateAction.OFF) {
						layer.setVisible(false);
					} else if (state.getMode() == SetLayerStateAction.TOGGLE) {
						layer.setVisible(!layer.isVisible());
					} else {
						layer.setVisible(true);
					}
				}
				refreshPages();
				pageHost.repaint();
			}
		} else if (action instanceof NamedAction) {
			// Named actions match case-insensitively. NextPage and PrevPage add or subtract 1 from
			// the page field, and goToPage clamps the result, so NextPage on the last page stays
			// there.
			String navAction = ((NamedAction) action).getName();

			if ("FirstPage".equalsIgnoreCase(navAction)) {
				goToPage(1);
			} else if ("NextPage".equalsIgnoreCase(navAction)) {
				goToPage(ColorUtil.toInt((Object) getMainToolbar().getPageField().getText()) + 1);
			} else if ("PrevPage".equalsIgnoreCase(navAction)) {
				goToPage(ColorUtil.toInt((Object) getMainToolbar().getPageField().getText()) - 1);
			} else if ("LastPage".equalsIgnoreCase(navAction)) {
				// The last page number is the number of page views.
				goToPage(pageHost.getContentPane().getComponentCount());
			} else if ("Print".equalsIgnoreCase(navAction)) {
				try {
					printDocument(printSettings);
				} catch (Exception e) {
					showError(Messages.bundle.getString("Printing"), e);
				}
			} else if ("Open".equalsIgnoreCase(navAction) && getMainToolbar().getOpenButton().isVisible()) {
				try {
					openDocument();
				} catch (PDFException e) {
					showError(Messages.bundle.getString("OpeningDocument"), e);
				}
			}
		} else if (action instanceof SubmitFormAction) {
			try {
				// show the wait cursor while submitting
				JRootPane glassPane = SwingUtilities.getRootPane(this);
				if (glassPane != null) {
					glassPane.getGlassPane().setVisible(true);
					glassPane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}

				// The submission uses the current form, a fresh viewer helper, the link handler
				// and the viewer name.
				FormSubmitter.submit((SubmitFormAction) action, getDocument().getAcroForm(), createViewerHelper(), getLinkHandler(), getViewerName());
			} catch (PDFException pdfe) {
				showError(action.getDescription(), pdfe);
			}
			// restore cursor
			JRootPane glassPane = SwingUtilities.getRootPane(this);
			if (glassPane != null) {
				glassPane.getGlassPane().setVisible(false);
				glassPane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Asks the user whether a file named by a document should be opened by the system.
	 */
	private boolean confirmLaunch(File file) {
		// Only the Yes button returns true; No or closing the dialog refuses the launch.
		int choice = JOptionPane.showConfirmDialog(this, "The document wants to open the file:\n" + file.getPath() + "\n\nDo you want to open it?",
				getViewerName(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		return choice == JOptionPane.YES_OPTION;
	}

	public void setLinkHandler(LinkHandler handler) {
		linkHandler = handler;
	}

	public LinkHandler getLinkHandler() {
		return linkHandler;
	}

	public void setActionHandler(ActionProcessor handler) {
		actionHandler = handler;
	}

	public ActionProcessor getActionHandler() {
		return actionHandler;
	}

	/**
	 * @return the form of the current document, or null if no document is open
	 */
	public AcroForm getAcroForm() {
		// Returns null when no document is open.
		if (document != null) {
			return document.getAcroForm();
		}
		return null;
	}

	/**
	 * @return the current document
	 */
	public PdfDocument getDocument() {
		return document;
	}

	/**
	 * Opens the PDF document at the given URL.
	 */
	public void openUrl(URL url) throws PDFException {
		// PDFExceptions from loading pass through unchanged; any other throwable is printed and
		// wrapped in a PDFException with a localized prefix.
		try {
			setDocument(new LoadedDocument(url, viewerHost));
		} catch (PDFException pdfe) {
			throw pdfe;
		} catch (Throwable t) {
			t.printStackTrace();
			throw new PDFException(Messages.bundle.getString("ErrorloadingPDF") + " " + t.getMessage());
		}
	}

	/**
	 * Opens the PDF document from the given source.
	 */
	public void openSource(DocumentSource source) throws PDFException {
		try {
			setDocument(new LoadedDocument(source, viewerHost));
		} catch (PDFException pdfe) {
			throw pdfe;
		} catch (Throwable t) {
			t.printStackTrace();
			throw new PDFException(Messages.bundle.getString("ErrorloadingPDF") + " " + t.getMessage());
		}
	}

	/**
	 * Closes the current PDF document and removes it from the viewer.
	 */
	public void closeDocument() {
		// Closing is the same as setting a null document, which clears every pane.
		setDocument((PdfDocument) null);
	}

	/**
	 * Opens a PDF document from a stream.
	 */
	public void openStream(InputStream stream) throws PDFException {
		try {
			setDocument(new LoadedDocument(stream, viewerHost));
		} catch (PDFException pdfe) {
			throw pdfe;
		} catch (Throwable t) {
			t.printStackTrace();
			throw new PDFException(Messages.bundle.getString("ErrorloadingPDF") + " " + t.getMessage());
		}
	}

	/**
	 * Opens a PDF document from a file.
	 */
	public void openFile(String filepath) throws PDFException {
		// Opens the file and displays it with the document's initial view.
		openFile(filepath, true);
	}

	/**
	 * With shouldDisplay false the document's layout and initial zoom are skipped and page 1 is
	 * shown.
	 */
	protected void openFile(String filepath, boolean shouldDisplay) throws PDFException {
		try {
			setDocument(new LoadedDocument(filepath, viewerHost), shouldDisplay);
		} catch (PDFException pdfe) {
			throw pdfe;
		} catch (Throwable t) {
			t.printStackTrace();
			throw new PDFException(Messages.bundle.getString("ErrorloadingPDF") + " " + t.getMessage());
		}
	}

	/**
	 * Applies a zoom percentage to the document.
	 */
	public void setZoom(double zoom) {
		// Zoom is in percent, so 100 is actual size.
		applyZoom(zoom);
	}

	/**
	 * Keeps the document point at the viewport's centre fixed while zooming. For example, a scroll
	 * value of 1000 with a 600-pixel viewport puts the centre at 1300; if the maximum doubles from
	 * 4000 to 8000 the centre moves to 2600 and the scroll value becomes 2300.
	 */
	private void applyZoom(double percent) {
		double originalZoom = getZoom();
		double factor = setZoomValue(percent);

		// capture the document location at the center of the viewer
		int docPosY = scrollPane.getVerticalScrollBar().getValue() + scrollPane.getViewport().getHeight() / 2;
		int docPosX = scrollPane.getHorizontalScrollBar().getValue() + scrollPane.getViewport().getWidth() / 2;

		int oldMaxX = scrollPane.getHorizontalScrollBar().getMaximum();
		int oldMaxY = scrollPane.getVerticalScrollBar().getMaximum();

		// Every page view gets the new scale, as a factor where 1.0 is 100 percent.
		for (int i = 0; i < pageHost.getContentPane().getComponentCount(); i++) {
			((PageComponent) pageHost.getContentPane().getComponent(i)).setScale(factor / 100.0);
		}

		// Any synchronized-scroll listener stored under the "SyncScroll" client property is
		// detached from both scroll bars.
		removeSyncListeners();

		getPanAndZoomTool().setTracking(false);

		// Scroll sync and pan-and-zoom tracking stay off while the bars are moved, then one
		// syncVerticalScroll updates the page field from the final position.
		scrollSync = false;

		// Validation first, so the scroll bar maximums reflect the new page sizes.
		scrollPane.validate();

		// center on the same document location
		int newPosY = (int) (docPosY * ((double) scrollPane.getVerticalScrollBar().getMaximum() / oldMaxY));
		int newPosX = (int) (docPosX * ((double) scrollPane.getHorizontalScrollBar().getMaximum() / oldMaxX));

		scrollPane.getVerticalScrollBar().setValue(newPosY - scrollPane.getViewport().getHeight() / 2);
		scrollPane.getHorizontalScrollBar().setValue(newPosX - scrollPane.getViewport().getWidth() / 2);

		getPanAndZoomTool().setTracking(true);

		scrollSync = true;
		syncVerticalScroll();

		// When "SyncScale" is set, a "viewerScale" property change tells a linked viewer about the
		// new zoom.
		if (ColorUtil.toBoolean(getClientProperty("SyncScale"))) {
			firePropertyChange("viewerScale", originalZoom, factor);
		}
	}

	private void removeSyncListeners() {
		if (getClientProperty("SyncScroll") != null && getClientProperty("SyncScroll") instanceof AdjustmentListener) {
			AdjustmentListener listener = (AdjustmentListener) getClientProperty("SyncScroll");
			scrollPane.getVerticalScrollBar().removeAdjustmentListener(listener);
			scrollPane.getHorizontalScrollBar().removeAdjustmentListener(listener);
		}
	}

	/**
	 * @return the current zoom percentage
	 */
	public double getZoom() {
		return zoom;
	}

	/**
	 * @return the main toolbar of this viewer
	 */
	public MainToolbar getMainToolbar() {
		// The zoom combo is filled in descending order from 6400 to 10; stepZoom depends on that
		// order. "100" is selected before the item listener is added, so construction fires no
		// zoom.
		if (mainToolbar == null) {
			mainToolbar = createMainToolbar();

			mainToolbar.getZoomCombo().addItem("6400");
			mainToolbar.getZoomCombo().addItem("3200");
			mainToolbar.getZoomCombo().addItem("1600");
			mainToolbar.getZoomCombo().addItem("800");
			mainToolbar.getZoomCombo().addItem("400");
			mainToolbar.getZoomCombo().addItem("200");
			mainToolbar.getZoomCombo().addItem("150");
			mainToolbar.getZoomCombo().addItem("125");
			mainToolbar.getZoomCombo().addItem("100");
			mainToolbar.getZoomCombo().addItem("75");
			mainToolbar.getZoomCombo().addItem("50");
			mainToolbar.getZoomCombo().addItem("25");
			mainToolbar.getZoomCombo().addItem("10");
			mainToolbar.getZoomCombo().setSelectedItem("100");
			mainToolbar.getZoomCombo().addItemListener(zoomItemListener);
			// The label starts with zero size until updatePageCountLabel sets its text.
			mainToolbar.getPageCountLabel().setSize(0, 0);

			mainToolbar.getPageField().setActionCommand(SET_PAGE_COMMAND);
			mainToolbar.getPageField().addActionListener(this);

			mainToolbar.getOpenButton().setActionCommand(OPEN_COMMAND);
			mainToolbar.getOpenButton().addActionListener(this);

			mainToolbar.getPrintButton().setActionCommand(PRINT_COMMAND);
			mainToolbar.getPrintButton().addActionListener(this);

			mainToolbar.getZoomOutButton().setActionCommand(MAG_LESS_COMMAND);
			mainToolbar.getZoomOutButton().addActionListener(this);

			mainToolbar.getZoomInButton().setActionCommand(MAG_MORE_COMMAND);
			mainToolbar.getZoomInButton().addActionListener(this);

			mainToolbar.getMarqueeZoomButton().setActionCommand(MAG_RECT_COMMAND);
			mainToolbar.getMarqueeZoomButton().addActionListener(this);

			mainToolbar.getLoupeButton().setActionCommand(LOUPE_COMMAND);
			mainToolbar.getLoupeButton().addActionListener(this);

			mainToolbar.getPanAndZoomButton().setActionCommand(PAN_AND_ZOOM_COMMAND);
			mainToolbar.getPanAndZoomButton().addActionListener(this);

			mainToolbar.getPreviousPageButton().setActionCommand(PAGE_LESS_COMMAND);
			mainToolbar.getPreviousPageButton().addActionListener(this);

			mainToolbar.getNextPageButton().setActionCommand(PAGE_MORE_COMMAND);
			mainToolbar.getNextPageButton().addActionListener(this);

			mainToolbar.getLastPageButton().setActionCommand(PAGE_LAST_COMMAND);
			mainToolbar.getLastPageButton().addActionListener(this);

			mainToolbar.getFirstPageButton().setActionCommand(PAGE_FIRST_COMMAND);
			mainToolbar.getFirstPageButton().addActionListener(this);

			mainToolbar.getPreviousViewButton().setActionCommand(PREV_VIEW_COMMAND);
			mainToolbar.getPreviousViewButton().addActionListener(this);

			mainToolbar.getNextViewButton().setActionCommand(NEXT_VIEW_COMMAND);
			mainToolbar.getNextViewButton().addActionListener(this);

			mainToolbar.getRotateCcwButton().setActionCommand(ROTATE_CCW_COMMAND);
			mainToolbar.getRotateCcwButton().addActionListener(this);

			mainToolbar.getRotateCwButton().setActionCommand(ROTATE_CW_COMMAND);
			mainToolbar.getRotateCwButton().addActionListener(this);

			mainToolbar.getActualSizeButton().setActionCommand(ACTUAL_SIZE_COMMAND);
			mainToolbar.getActualSizeButton().addActionListener(this);

			mainToolbar.getFitPageButton().setActionCommand(FIT_PAGE_COMMAND);
			mainToolbar.getFitPageButton().addActionListener(this);

			mainToolbar.getFitWidthButton().setActionCommand(FIT_WIDTH_COMMAND);
			mainToolbar.getFitWidthButton().addActionListener(this);

			mainToolbar.getSearchButton().setActionCommand(SEARCH_TEXT_COMMAND);
			mainToolbar.getSearchButton().addActionListener(this);
		}

		return mainToolbar;
	}

	/**
	 * @return the navigation toolbar of this viewer
	 */
	public NavigationToolbar getNavigationToolbar() {
		// Both steps run once, the first time the toolbar is asked for.
		if (navToolbar == null) {
			createViewerToolBar();
			configureViewerToolBar();
		}
		return navToolbar;
	}

	protected void createViewerToolBar() {
		navToolbar = new NavigationToolbar();
		ToolBarIcons.applyToolBarIcons(navToolbar);
	}

	protected void configureViewerToolBar() {
		navToolbar.getHandButton().setActionCommand(STOP_SELECT_COMMAND);
		navToolbar.getHandButton().addActionListener(this);

		navToolbar.getSelectButton().setActionCommand(START_SELECT_COMMAND);
		navToolbar.getSelectButton().addActionListener(this);

		navToolbar.getSnapshotButton().setActionCommand(SNAPSHOT_COMMAND);
		navToolbar.getSnapshotButton().addActionListener(this);
	}

	/**
	 * Parses the chosen item, clamps it to 10 through 6400 and switches fit mode off; "12000"
	 * gives 6400 and "5" gives 10. Text that does not parse selects "100" instead.
	 */
	protected void onZoomSelected(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			boolean wasHistoryEnabled = historyEnabled;

			try {
				// History is off while zooming so that only the single forced record in the
				// finally block is added.
				setHistoryEnabled(false);

				double zoomValue = ZOOM_FORMAT.parse(ColorUtil.asString(e.getItem())).doubleValue();

				// reset the auto zoom setting
				setFitMode(FIT_NONE);

				if (zoomValue < 10.0) {
					zoomValue = 10.0;
				}
				if (zoomValue > 6400.0) {
					zoomValue = 6400.0;
				}

				setZoom(zoomValue);
			} catch (ParseException pe) {
				mainToolbar.getZoomCombo().setSelectedItem("100");
			} finally {
				setHistoryEnabled(wasHistoryEnabled);
				// A forced history entry is added unless the combo carries
				// MagnifierTool.SKIP_HISTORY_KEY.
				if (mainToolbar.getZoomCombo().getClientProperty(MagnifierTool.SKIP_HISTORY_KEY) == null) {
					recordHistory(true);
				}
			}
		}
	}

	/**
	 * Performs the action of toolbar buttons and fields.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Each branch compares the command with == against the constants the buttons were given.
		if (e.getActionCommand() == OPEN_COMMAND) {
			try {
				openDocument();
			} catch (PDFException de) {
				if (Product.isDebug()) {
					de.printStackTrace();
				}
				showError(Messages.bundle.getString("OpeningDocument"), de);
			}
		} else if (e.getActionCommand() == PRINT_COMMAND) {
			try {
				printDocument(printSettings);
			} catch (Throwable pe) {
				if (Product.isDebug()) {
					pe.printStackTrace();
				}
				showError(Messages.bundle.getString("Printing"), pe);
			}
		} else if (e.getActionCommand() == SEARCH_TEXT_COMMAND) {
			showSearch();
		} else if (e.getActionCommand() == QUICK_SEARCH_COMMAND) {
			showQuickSearch();
		} else if (e.getActionCommand() == MAG_LESS_COMMAND) {
			stepZoom(-1);
		} else if (e.getActionCommand() == MAG_MORE_COMMAND) {
			stepZoom(1);
		} else if (e.getActionCommand() == MAG_RECT_COMMAND) {
			showMagnifier();
		} else if (e.getActionCommand() == PAGE_LESS_COMMAND) {
			// The step back depends on the layout, so the two-page layouts can move by two pages.
			int pageNum = ColorUtil.toInt((Object) getMainToolbar().getPageField().getText());
			goToPage(pageNum - pageLayout.previousStep(pageNum));
		} else if (e.getActionCommand() == PAGE_MORE_COMMAND) {
			int pageNum = ColorUtil.toInt((Object) getMainToolbar().getPageField().getText());
			goToPage(pageNum + pageLayout.nextStep(pageNum));
		} else if (e.getActionCommand() == SET_PAGE_COMMAND) {
			goToPage(ColorUtil.toInt((Object) getMainToolbar().getPageField().getText()));
		} else if (e.getActionCommand() == PAGE_LAST_COMMAND) {
			goToPage(pageHost.getContentPane().getComponentCount());
		} else if (e.getActionCommand() == PAGE_FIRST_COMMAND) {
			goToPage(1);
		} else if (e.getActionCommand() == PREV_VIEW_COMMAND) {
			showPrevView();
		} else if (e.getActionCommand() == NEXT_VIEW_COMMAND) {
			showNextView();
		} else if (e.getActionCommand() == ROTATE_CCW_COMMAND) {
			// Rotation steps by 90 degrees; setRotation wraps the value into 0 to 359.
			setRotation(rotation - 90);
		} else if (e.getActionCommand() == ROTATE_CW_COMMAND) {
			setRotation(rotation + 90);
		} else if (e.getActionCommand() == ACTUAL_SIZE_COMMAND) {
			// Only acts when zoom or fit mode would change, and then adds one forced history
			// entry.
			if (getFitMode() != MODE_NONE || getZoom() != 100.0) {
				setHistoryEnabled(false);
				setFitMode(FIT_NONE);
				setZoom(100.0);
				setHistoryEnabled(true);
				recordHistory(true);
			}
		} else if (e.getActionCommand() == FIT_PAGE_COMMAND) {
			// Switching to fit page rescrolls to the current page and adds one forced entry; when
			// already in fit page it only rescrolls.
			if (getFitMode() != MODE_PAGE) {
				setHistoryEnabled(false);
				setFitMode(FIT_PAGE);
				goToPage(getCurrentPage());
				setHistoryEnabled(true);
				recordHistory(true);
			} else {
				goToPage(getCurrentPage());
			}
		} else if (e.getActionCommand() == FIT_WIDTH_COMMAND) {
			// Adds an entry only when the fit mode actually changes.
			if (getFitMode() != MODE_WIDTH) {
				setHistoryEnabled(false);
				setFitMode(MODE_WIDTH);
				setHistoryEnabled(true);
				recordHistory(true);
			}
		} else if (e.getActionCommand() == START_SELECT_COMMAND) {
			// The tools pane's mouse model is kept in step with the toolbar before the tool
			// changes.
			getToolsPane().getMouseModel().getTextSelectButton().setSelected(true);
			startSelection();
		} else if (e.getActionCommand() == STOP_SELECT_COMMAND) {
			getToolsPane().getMouseModel().getHandButton().setSelected(true);
			cancelCurrentTool();
		} else if (e.getActionCommand() == "HideLeftPanes") {
			leftSplit.setFirstVisible(false);
			sidebar.clearSelection();
		} else if (e.getActionCommand() == "HideAnnotPane") {
			outerSplit.setSecondVisible(false);
			sidebar.getCommentsButton().setSelected(false);
		} else if (e.getActionCommand() == SNAPSHOT_COMMAND) {
			takeSnapshot();
		} else if (e.getActionCommand() == LOUPE_COMMAND) {
			showLoupe();
		} else if (e.getActionCommand() == PAN_AND_ZOOM_COMMAND) {
			// The button's selected state after the click decides whether the tool starts or
			// stops.
			if (getMainToolbar().getPanAndZoomButton().isSelected()) {
				startPanAndZoom();
			} else {
				getPanAndZoomTool().stop();
			}
		}
	}

	/**
	 * Sets the handler used by the snapshot tool.
	 */
	public void setSnapshotHandler(SnapshotHandler handler) {
		snapshotHandler = handler;
	}

	/**
	 * Starts the snapshot tool on the current document.
	 */
	private void takeSnapshot() {
		// Snapshots need an open document and permission to copy content; without permission, the
		// toolbar button matching the current mouse mode is clicked again so the snapshot button
		// does not stay selected.
		if (getDocument() == null) {
			MessageDialog.showWarning(this, Messages.bundle.getString("NoDocumentOpen"));
			return;
		}
		if (!ViewerUtils.canCopyContent(getDocument(), this)) {
			activateToolbarSelection();
			return;
		}
		new SnapshotTool(snapshotHandler).activate(this, (GlassPane) getRootPane().getGlassPane());
	}

	/**
	 * Clicks the toolbar button matching the currently selected mouse mode.
	 */
	protected void activateToolbarSelection() {
		// Clicks the toolbar button that matches the mouse model's selected mode, so the toolbar
		// and the tools pane agree.
		MouseModel mouseModel = getToolsPane().getMouseModel();

		if (mouseModel.getHandButton().isSelected()) {
			getNavigationToolbar().getHandButton().doClick();
		} else if (mouseModel.getTextSelectButton().isSelected()) {
			getNavigationToolbar().getSelectButton().doClick();
		} else if (mouseModel.getZoomButton().isSelected()) {
			getMainToolbar().getMarqueeZoomButton().doClick();
		}
	}

	/**
	 * Wraps the angle into 0 to 359: -90 becomes 270 and 450 becomes 90. The page number is read
	 * first so the same page is shown after the views are rotated.
	 */
	private void setRotation(int value) {
		int currentPageNum = ColorUtil.toInt((Object) getMainToolbar().getPageField().getText());

		rotation = value;
		while (rotation < 0) {
			rotation += 360;
		}
		rotation %= 360;

		settings.storeState(this);

		// Tracking is paused while the views rotate and restarted on the current page at the end.
		if (getPanAndZoomTool().isActive()) {
			getPanAndZoomTool().setTracking(false);
		}

		for (int i = 0; i < pageHost.getContentPane().getComponentCount(); i++) {
			PageComponent pg = (PageComponent) pageHost.getContentPane().getComponent(i);
			if (pg instanceof PageView) {
				pg.setRotation(Math.toRadians(rotation + ((PageView) pg).getPageRotation()));
			}
		}

		// In fit modes the zoom is recomputed for the rotated pages; otherwise only linked viewers
		// are told, with an old value of 0.0 so the property change differs from the current zoom
		// and fires.
		if (fitMode != MODE_WIDTH && fitMode != MODE_PAGE) {
			if (ColorUtil.toBoolean(getClientProperty("SyncScale"))) {
				firePropertyChange("viewerScale", 0.0, getZoom());
			}
		} else {
			setFitMode(fitMode);
		}

		// The layout is redone before goToPage so the page's new position is used.
		scrollPane.getViewport().doLayout();
		pageHost.validate();

		goToPage(currentPageNum);

		if (getPanAndZoomTool().isActive()) {
			getPanAndZoomTool().setTracking(true);
			getPanAndZoomTool().start((PageView) getPage(getCurrentPage()));
		}
	}

	/**
	 * @return the rotation applied to the pages
	 */
	public int getRotation() {
		return rotation;
	}

	/**
	 * Rotates the pages to the given angle, wrapped to [0, 360).
	 */
	public void rotateTo(int rotation) {
		// Any angle is accepted and wrapped into 0 to 359.
		setRotation(rotation);
	}

	public void rotateClockwise() {
		setRotation(rotation + 90);
	}

	public void rotateCounterClockwise() {
		setRotation(rotation - 90);
	}

	/**
	 * Keeps a page number within 1 and the number of page views. With no page views it returns 0:
	 * for page 5, the value becomes 1 and then the count of 0.
	 */
	protected int clampPage(int pageIndex) {
		if (pageIndex <= 0) {
			pageIndex = 1;
		}
		if (pageIndex > pageHost.getContentPane().getComponentCount()) {
			pageIndex = pageHost.getContentPane().getComponentCount();
		}
		return pageIndex;
	}

	/**
	 * The combo lists zooms from largest to smallest. Zooming out scans from the top for the first
	 * entry below the current zoom; zooming in scans from the bottom for the first above it. At
	 * 110 percent, out picks 100 and in picks 125. Entries within ZOOM_TOLERANCE are skipped; at
	 * 10 percent, zooming out does nothing.
	 */
	private void stepZoom(int i) {
		double cur = getZoom();

		if (i < 0) {
			for (int j = 0; j < getMainToolbar().getZoomCombo().getItemCount(); j++) {
				if (ColorUtil.toInt(getMainToolbar().getZoomCombo().getItemAt(j)) < cur
						&& !(Math.abs(ColorUtil.toInt(getMainToolbar().getZoomCombo().getItemAt(j)) - cur) < ZOOM_TOLERANCE)) {
					// Selecting the index fires the item listener, and the zoom is applied through
					// onZoomSelected.
					getMainToolbar().getZoomCombo().setSelectedIndex(j);
					return;
				}
			}
			return;
		}
		for (int j = getMainToolbar().getZoomCombo().getItemCount() - 1; j >= 0; j--) {
			if (ColorUtil.toInt(getMainToolbar().getZoomCombo().getItemAt(j)) > cur
					&& !(Math.abs(ColorUtil.toInt(getMainToolbar().getZoomCombo().getItemAt(j)) - cur) < ZOOM_TOLERANCE)) {
				getMainToolbar().getZoomCombo().setSelectedIndex(j);
				return;
			}
		}
	}

	/**
	 * Lets the user choose and open a PDF document.
	 */
	public void openDocument() throws PDFException {
		// A wait cursor covers the window while the opener runs and is removed in finally, even
		// when opening fails.
		JRootPane glassPane = SwingUtilities.getRootPane(this);
		if (glassPane != null) {
			glassPane.getGlassPane().setVisible(true);
			glassPane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		try {
			documentOpener.chooseDocument(this);
		} finally {
			if (glassPane != null) {
				glassPane.getGlassPane().setVisible(false);
				glassPane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Shows a file chooser and opens the selected PDF file in this viewer.
	 */
	@Override
	public void chooseDocument(PdfViewerPanel viewer) throws PDFException {
		// Only PDF files are offered; a cancelled chooser returns null and nothing opens. A
		// security exception from the dialog becomes a PDFException.
		try {
			FileFilter[] filters = { new ExtensionFileFilter("pdf", "PDF Files") };
			File f = FileDialogs.chooseFile(this, null, true, FileDialogs.OPEN_MODE, filters, filters[0], "pdf");
			if (f != null) {
				openFile(f.getAbsolutePath());
			}
			return;
		} catch (AccessControlException ace) {
			throw new PDFException("Security violation.");
		}
	}

	/**
	 * Hides the left panes when the divider is dragged almost closed.
	 */
	protected void onPropertyChange(PropertyChangeEvent evt) {
		// A divider dragged to 0 through 59 pixels snaps back to its old location and the left
		// panes are hidden instead, so the panes never sit almost closed; 40 hides them, 60 keeps
		// them.
		if (evt.getOldValue() instanceof Integer && evt.getNewValue() instanceof Integer) {
			int newLoc = (Integer) evt.getNewValue();
			if (newLoc >= 0 && newLoc < 60) {
				leftSplit.setDividerLocation(((Integer) evt.getOldValue()).intValue());
				setLeftPanesVisible(false);
			}
		}
	}

	/**
	 * Drags the pages with the left button, shows the popup menu otherwise.
	 */
	protected void onMouse(MouseEvent e) {
		// on Mac, ctrl + click is the popup trigger
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0 && (!SystemInfo.isMac() || !e.isControlDown())) {
			// The scroll value moves opposite to the mouse and stays within 0 and the maximum; a
			// mouse move from y 100 to 80 scrolls down by 20.
			if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
				if (dragOrigin != null) {
					int verticalValue = scrollPane.getVerticalScrollBar().getValue();
					int verticalNewValue = Math.min(Math.max(0, verticalValue + (int) (dragOrigin.getY() - e.getY())),
							scrollPane.getVerticalScrollBar().getMaximum());
					scrollPane.getVerticalScrollBar().setValue(verticalNewValue);

					int horizontalValue = scrollPane.getHorizontalScrollBar().getValue();
					int horizontalNewValue = Math.min(Math.max(0, horizontalValue + (int) (dragOrigin.getX() - e.getX())),
							scrollPane.getHorizontalScrollBar().getMaximum());
					scrollPane.getHorizontalScrollBar().setValue(horizontalNewValue);

					// The event point is relative to the component under the mouse, which moves by
					// the scroll just applied, so the origin is shifted by that scroll to keep the
					// next delta right.
					dragOrigin = e.getPoint();
					dragOrigin.translate(horizontalNewValue - horizontalValue, verticalNewValue - verticalValue);
				}
			} else if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				// History is off during the drag and one entry is recorded on release, so a drag
				// adds at most one location.
				setHistoryEnabled(false);
				dragOrigin = e.getPoint();
				pageHost.getContentPane().requestFocus();
				pageHost.getContentPane().setCursor(grabCursor);
			} else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
				dragOrigin = null;
				pageHost.getContentPane().setCursor(handCursor);
				setHistoryEnabled(true);
				recordHistory(false);
			}
		} else if (e.isPopupTrigger() && document != null) {
			// With a document open, a popup trigger shows the mouse model's menu at the click
			// point of the component that got the event.
			getToolsPane().getMouseModel().getPopupMenu().show((Component) e.getSource(), e.getX(), e.getY());
		}
	}

	/**
	 * Scrolls with the mouse wheel, or zooms when the zoom modifier is held.
	 */
	protected void onMouseWheel(MouseWheelEvent e) {
		// The wheel scrolls unless Ctrl is held on other systems or Alt on macOS, in which case it
		// zooms.
		if ((SystemInfo.isMac() || !e.isControlDown()) && (!SystemInfo.isMac() || !e.isAltDown())) {
			int lastValue = getScrollPane().getVerticalScrollBar().getValue();

			// The listener on the page host keeps wheel events from reaching the scroll pane, so
			// they are forwarded to its own wheel listeners by hand.
			MouseWheelListener[] listeners = getScrollPane().getMouseWheelListeners();
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].mouseWheelMoved(e);
			}

			// Only the single page and two-page-left behaviours flip pages with the wheel; other
			// layouts just scroll.
			if (!(pageLayout instanceof SinglePageBehavior) && !(pageLayout instanceof TwoPageLeftBehavior)) {
				return;
			}

			int value = getScrollPane().getVerticalScrollBar().getValue();
			int max = getScrollPane().getVerticalScrollBar().getMaximum() - getScrollPane().getVerticalScrollBar().getVisibleAmount();

			// With no vertical scroll bar showing, each wheel turn flips a page, and wheelTimer
			// blocks the next flip for 150 ms.
			if (!getScrollPane().getVerticalScrollBar().isShowing() && !wheelScrolling) {
				wheelScrolling = true;
				if (e.getWheelRotation() > 0) {
					scrollNext();
				} else {
					scrollPrevious();
				}
				wheelTimer.start();
				return;
			}
			// the scroll bar just reached an end: wait before changing the page
			if (lastValue != 0 && value == 0 || lastValue != max && value == max) {
				wheelScrolling = true;
				wheelTimer.start();
				return;
			}
			// Once a wheel turn finds the bar already at the top or bottom, the page flips.
			if (!wheelScrolling) {
				if (lastValue == 0 && value == 0) {
					scrollPrevious();
					return;
				}
				if (lastValue == max && value == max) {
					scrollNext();
					return;
				}
			}
			return;
		}
		// The wheel rotation is negated, so rolling up (-1) zooms in by one combo step.
		zoomAtPoint(new Point(e.getPoint()), new ZoomCallback() {
			@Override
			public void apply(int amount) {
				stepZoom(amount);
			}
		}, -e.getWheelRotation(), true);
		e.consume();
	}

	/**
	 * Zooms while keeping the page point under the given position in place.
	 */
	protected void zoomAtPoint(Point viewerPosition, ZoomCallback cb, int amount, boolean record) {
		// Takes a point in the page host's coordinates. The offset into the page is scaled by new
		// zoom over old: 200 pixels into the page at 100 percent become 400 at 200 percent, and
		// the view is scrolled so that point stays under the pointer.
		int pageIndex = findPageAt(viewerPosition.x, viewerPosition.y);

		if (pageIndex >= 0) {
			setHistoryEnabled(false);

			JComponent page = getPage(pageIndex + 1);
			Rectangle pagePosition = page.getBounds();
			Point pagePointer = new Point(viewerPosition.x - pagePosition.x, viewerPosition.y - pagePosition.y);

			JViewport scrollViewport = getScrollPane().getViewport();
			Point scrollPointer = scrollViewport.getViewPosition();

			double oldZoom = getZoom();

			cb.apply(amount);

			Point newPagePointer = new Point((int) (pagePointer.x * getZoom() / oldZoom), (int) (pagePointer.y * getZoom() / oldZoom));

			Rectangle newPagePosition = page.getBounds();

			int newScrollX = newPagePosition.x + newPagePointer.x - (viewerPosition.x - scrollPointer.x);
			int newScrollY = newPagePosition.y + newPagePointer.y - (viewerPosition.y - scrollPointer.y);

			// Without a horizontal scroll bar the view stays at x 0.
			if (!getScrollPane().getHorizontalScrollBar().isVisible()) {
				newScrollX = 0;
			}

			scrollViewport.setViewPosition(new Point(Math.max(newScrollX, 0), Math.max(newScrollY, 0)));

			setHistoryEnabled(true);
			if (record) {
				recordHistory(true);
			}
		} else {
			// Outside every page, the zoom changes without repositioning.
			cb.apply(amount);
		}
	}

	/**
	 * Moves by the layout's step; a y of -PAGE_GAP shows the gap above the new page's top. Nothing
	 * happens past the last page.
	 */
	private void scrollNext() {
		int currentPageNum = getCurrentPage();
		int newPageNum = currentPageNum + pageLayout.nextStep(currentPageNum);

		if (newPageNum <= getPageCount()) {
			scrollTo(newPageNum, 0, -PAGE_GAP);
		}
	}

	/**
	 * A y of the page height plus the gap shows the bottom of the previous page, so scrolling back
	 * lands at its end.
	 */
	private void scrollPrevious() {
		int currentPageNum = getCurrentPage();
		int newPageNum = currentPageNum - pageLayout.previousStep(currentPageNum);

		if (newPageNum > 0) {
			scrollTo(newPageNum, 0, getPage(newPageNum).getHeight() + PAGE_GAP);
		}
	}

	/**
	 * Updates the current page when the scroll bars move.
	 */
	protected void onAdjustment(AdjustmentEvent e) {
		// The idle timer restarts on every adjustment, even while scrollSync is off.
		scrollIdleTimer.restart();

		if (scrollSync) {
			if (e.getSource() == scrollPane.getVerticalScrollBar()) {
				syncVerticalScroll();
			} else if (e.getSource() == scrollPane.getHorizontalScrollBar()) {
				syncHorizontalScroll();
			}
		}
	}

	/**
	 * The layout picks the page at the viewport's vertical centre. On a page change, the old
	 * page's close actions run, the field, thumbnails and pan-and-zoom view update, then the new
	 * page's open actions run. An unforced history record follows every call.
	 */
	protected void syncVerticalScroll() {
		if (pageHost.getContentPane().getComponentCount() == 0) {
			return;
		}

		// Validation first, so page bounds used by the layout are current.
		if (!pageHost.getContentPane().isValid()) {
			pageHost.getContentPane().validate();
		}

		Rectangle rect = scrollPane.getViewport().getViewRect();
		int loc = rect.y + rect.height / 2;

		int newPageNum = pageLayout.pageAt(this, loc);

		if (newPageNum <= 0) {
			return;
		}

		int lastPageNum = clampPage(getCurrentPage());

		if (newPageNum > 0 && newPageNum != lastPageNum) {
			if (lastPageNum > 0) {
				runPageCloseActions(lastPageNum - 1);
			}

			getMainToolbar().getPageField().setText(Integer.toString(newPageNum));

			pagesPane.selectPage(newPageNum - 1);

			refreshPanAndZoom();

			runPageOpenActions(newPageNum - 1);
		}

		recordHistory(false);

		syncHorizontalScroll();
	}

	/**
	 * Every open action goes through handleAction, which ignores types it does not know; the
	 * JavaScript ones then go to the form callback in runPageOpenFields.
	 */
	private void runPageOpenActions(int newPage) {
		if (getDocument() != null && ((ViewerPage) getDocument().getPage(newPage)).getPageActions() != null) {
			List actions = ((ViewerPage) getDocument().getPage(newPage)).getPageActions().getOpenActions();
			if (actions != null) {
				for (int i = 0; i < actions.size(); i++) {
					handleAction((ViewerAction) actions.get(i));
				}
			}
		}

		runPageOpenFields(newPage);
	}

	/**
	 * Passes the page's JavaScript open actions to the form callback, if any; a PDFException is
	 * printed only in debug mode.
	 */
	private void runPageOpenFields(int newPage) {
		if (getDocument() != null && ((ViewerDocument) getDocument()).getFormCallback() != null
				&& ((ViewerPage) getDocument().getPage(newPage)).getPageActions() != null) {
			Vector actions = ((ViewerPage) getDocument().getPage(newPage)).getPageActions().getOpenActions();
			if (actions != null && actions.size() > 0) {
				FormCallback formCallback = ((ViewerDocument) getDocument()).getFormCallback();
				for (int i = 0; i < actions.size(); i++) {
					if (actions.get(i) instanceof JavaScriptAction) {
						try {
							formCallback.pageOpened((JavaScriptAction) actions.get(i));
						} catch (PDFException e) {
							if (Product.isDebug()) {
								e.printStackTrace();
							}
						}
					}
				}
				return;
			}
		}
	}

	/**
	 * Close actions mirror the open actions: handleAction first, then the JavaScript ones through
	 * the form callback.
	 */
	private void runPageCloseActions(int oldPage) {
		if (getDocument() != null && ((ViewerPage) getDocument().getPage(oldPage)).getPageActions() != null) {
			List actions = ((ViewerPage) getDocument().getPage(oldPage)).getPageActions().getCloseActions();
			if (actions != null) {
				for (int i = 0; i < actions.size(); i++) {
					handleAction((ViewerAction) actions.get(i));
				}
			}
		}

		runPageCloseFields(oldPage);
	}

	private void runPageCloseFields(int oldPage) {
		if (getDocument() != null && ((ViewerDocument) getDocument()).getFormCallback() != null
				&& ((ViewerPage) getDocument().getPage(oldPage)).getPageActions() != null) {
			Vector actions = ((ViewerPage) getDocument().getPage(oldPage)).getPageActions().getCloseActions();
			if (actions != null && actions.size() > 0) {
				FormCallback formCallback = ((ViewerDocument) getDocument()).getFormCallback();
				for (int i = 0; i < actions.size(); i++) {
					if (actions.get(i) instanceof JavaScriptAction) {
						try {
							formCallback.pageClosed((JavaScriptAction) actions.get(i));
						} catch (PDFException e) {
							if (Product.isDebug()) {
								e.printStackTrace();
							}
						}
					}
				}
				return;
			}
		}
	}

	/**
	 * In the two page layouts, the horizontal position decides the current page.
	 */
	protected void syncHorizontalScroll() {
		// Compares the centre of the visible width with half the scroll maximum. With a maximum of
		// 2000, a width of 800 and a value of 700, the centre 1100 is past 1000, so a current left
		// page moves on to its right page.
		if (pageLayout instanceof TwoColumnLeftBehavior || pageLayout instanceof TwoPageLeftBehavior) {
			if (pageHost.getContentPane().getComponentCount() == 0) {
				return;
			}

			if (!pageHost.getContentPane().isValid()) {
				pageHost.getContentPane().validate();
			}

			int hmax = scrollPane.getHorizontalScrollBar().getMaximum();
			int hLoc = scrollPane.getHorizontalScrollBar().getValue();
			double wid = scrollPane.getHorizontalScrollBar().getSize().getWidth();

			int newPageNum = clampPage(getCurrentPage());
			if (wid / 2.0 + hLoc > hmax / 2) {
				// isRightPage takes a 0-based index, hence the minus one.
				if (!pageLayout.isRightPage(getCurrentPage() - 1)) {
					newPageNum++;
				}
			} else if (wid / 2.0 + hLoc < hmax / 2 && pageLayout.isRightPage(getCurrentPage() - 1)) {
				newPageNum--;
			}

			scrollPane.getHorizontalScrollBar().getValue();

			// The new page must lie within the document and differ from the current one before the
			// field and thumbnails change.
			if (newPageNum > 0 && newPageNum != getCurrentPage() && newPageNum <= document.getPageCount()) {
				getMainToolbar().getPageField().setText(Integer.toString(newPageNum));
				pagesPane.selectPage(newPageNum - 1);
				refreshPanAndZoom();
			}
		}
	}

	/**
	 * @return the current page number
	 */
	public int getCurrentPage() {
		// The toolbar's page field is the only store of the current page number.
		return ColorUtil.toInt((Object) getMainToolbar().getPageField().getText());
	}

	/**
	 * @param pageNum the page number, starting at 1
	 * @return the component showing the page, or null
	 */
	public JComponent getPage(int pageNum) {
		// Takes a 1-based page number and returns null outside 1 to the view count.
		if (pageNum >= 1 && pageNum <= pageHost.getContentPane().getComponentCount()) {
			return (JComponent) pageHost.getContentPane().getComponent(pageNum - 1);
		}
		return null;
	}

	/**
	 * @return the page count of the document
	 */
	public int getPageCount() {
		if (document != null) {
			return document.getPageCount();
		}
		return 0;
	}

	@Override
	public String[] getCertificates() {
		// Lists the certificates, using the panel's window as owner.
		return Certificates.list(null, SwingUtilities.windowForComponent(this));
	}

	/**
	 * Prints the current document.
	 * @param options the print options for this request
	 */
	public void printDocument(PrintSettings options) throws PDFPermissionException, PrinterException {
		// Printing needs an open document and the document's print permission; the permission
		// check throws when printing is not allowed.
		if (document == null) {
			throw new PrinterException(Messages.bundle.getString("NoDocumentOpen"));
		}

		ViewerUtils.checkPrintAllowed(document);

		PrinterJob printerJob = PrinterJob.getPrinterJob();

		if (!ColorUtil.isEmpty((Object) document.getSourceInfo().getName())) {
			printerJob.setJobName(document.getSourceInfo().getName());
		}

		HashPrintRequestAttributeSet attributes = null;

		// Settings not asking for the library's own dialog print through the platform print dialog
		// with a DocumentPageable; otherwise the library dialog supplies the pageable and
		// attributes, and any result other than 1 cancels.
		if (options != null && !options.isSolvalioPrintDialog()) {
			document.setPrintSettings(options);
			printerJob.setPageable(new DocumentPageable(printerJob, document));

			if (!printerJob.printDialog()) {
				return;
			}
		} else {
			attributes = new HashPrintRequestAttributeSet();
			PrintDialog dialog = new PrintDialog(this, printerJob, attributes, document, options);
			if (dialog.showDialog() != 1) {
				return;
			}
			printerJob.setPageable(dialog.getPageable(document));
		}

		// The document's will-print scripts run before printing starts.
		runPrintActions();

		new PrintThread().print(this, printerJob, getDocument(), attributes);
	}

	private void runPrintActions() {
		if (getDocument() != null && ((ViewerDocument) getDocument()).getFormCallback() != null
				&& ((ViewerDocument) getDocument()).getDocumentActions() != null) {
			Vector actions = ((ViewerDocument) getDocument()).getDocumentActions().getWillPrintActions();
			if (actions != null && actions.size() > 0) {
				FormCallback formCallback = ((ViewerDocument) getDocument()).getFormCallback();
				for (int i = 0; i < actions.size(); i++) {
					if (actions.get(i) instanceof JavaScriptAction) {
						try {
							formCallback.willPrint((JavaScriptAction) actions.get(i));
						} catch (PDFException e) {
							if (Product.isDebug()) {
								e.printStackTrace();
							}
						}
					}
				}
				return;
			}
		}
	}

	/**
	 * Sets the default print settings.
	 */
	public void setPrintSettings(PrintSettings settings) {
		// The settings are copied, so later changes to the argument do not alter the defaults.
		printSettings = new PrintSettings(settings);
	}

	/**
	 * Scrolls to the given page.
	 * @param pageNum the page number to scroll to
	 */
	public void goToPage(int pageNum) {
		// Order matters: close actions of the page in view, then the field, thumbnails and
		// pan-and-zoom view, then the layout scroll with sync off, a refit if the layout needs it,
		// a history record and finally the new page's open actions.
		int lastPageNum = getCurrentPage();
		int newPageNum = clampPage(pageNum);

		if (pageHost.getContentPane().getComponentCount() == 0) {
			return;
		}

		// The page actually in view, not the field, decides whether the page changes.
		int visiblePage = getVisiblePage();
		boolean isNewPage = visiblePage != newPageNum;

		// A field of 0 means there was no earlier page, so no close actions run.
		if (isNewPage && lastPageNum != 0) {
			runPageCloseActions(visiblePage - 1);
		}

		getMainToolbar().getPageField().setText(Integer.toString(newPageNum));

		pagesPane.selectPage(newPageNum - 1);
		refreshPanAndZoom();
		// Sync is off while the layout scrolls, so adjustment events do not overwrite the field
		// just set.
		scrollSync = false;

		pageLayout.showPage(this, newPageNum - 1);

		// Some layouts need the fit zoom recomputed when moving between pages of different size.
		if (pageLayout.needsRefit(this, newPageNum, clampPage(lastPageNum))) {
			setFitMode(fitMode);
		}

		scrollSync = true;
		recordHistory(false);

		if (isNewPage || lastPageNum == 0) {
			runPageOpenActions(newPageNum - 1);
		}
	}

	/**
	 * Scrolls to a position within a page through the layout, then updates the page field from the
	 * result.
	 */
	private void scrollPageTo(int pageNum, int top, int left) {
		int newPageNum = clampPage(pageNum);

		if (pageHost.getContentPane().getComponentCount() == 0) {
			return;
		}
		scrollSync = false;

		pageLayout.scrollToPosition(this, newPageNum - 1, top, left);

		scrollSync = true;
		syncVerticalScroll();
	}

	/**
	 * @return the name and version of this viewer
	 */
	public static String getViewerName() {
		// Demo builds append a demo suffix to the name.
		if (Product.isDemo()) {
			return "jPDFViewer v2016R1.01 - Demo Version";
		}
		return "jPDFViewer v2016R1.01";
	}

	/**
	 * The host is used only for documents opened after this call.
	 */
	public void setViewerHost(IDocumentListener host) {
		viewerHost = host;
	}

	public void setDocumentOpener(DocumentOpener opener) {
		documentOpener = opener;
	}

	public IDocumentListener getViewerHost() {
		return viewerHost;
	}

	/**
	 * Both overloads delegate to Product with the same product byte that KeyRequester passes.
	 */
	public static boolean isKeyValid(String key) {
		return Product.checkKey(key, (byte) 17);
	}

	public static boolean isKeyValid(String key, Applet applet) {
		return Product.checkAppletKey(key, (byte) 17, applet);
	}

	/**
	 * Sets the visibility of the sidebar.
	 */
	public void setSidebarVisible(boolean flag) {
		// Showing opens the sidebar and the left split; hiding also closes the comments area and
		// the left panes.
		if (flag) {
			sidebar.setVisible(true);
			leftSplit.setFirstVisible(true);
		} else {
			sidebar.setVisible(false);
			outerSplit.setSecondVisible(false);
			setLeftPanesVisible(false);
		}
		revalidate();
		repaint();
	}

	/**
	 * Indicates if the left panes are shown.
	 */
	public boolean isSidebarVisible() {
		return leftSplit.isFirstVisible();
	}

	/**
	 * Sets the visibility of the left panes.
	 */
	public void setLeftPanesVisible(boolean flag) {
		// Showing restores the divider if it is collapsed: the pages pane's last divider location,
		// or its preferred width plus the padding, so 200 pixels give 250.
		if (flag) {
			setSidebarVisible(true);
			leftSplit.setFirstVisible(true);
			if (leftSplit.getDividerLocation() <= 0) {
				int lastDivider = pagesPane.lastDividerLocation;
				if (lastDivider == 0) {
					lastDivider = pagesPane.preferredWidth + getDividerPadding();
				}
				leftSplit.setDividerLocation(lastDivider);
			}
			sidebar.restoreSelection();
		} else {
			leftSplit.setFirstVisible(false);
			sidebar.clearSelection();
		}
	}

	/**
	 * Extra width added to the pages pane's preferred width when no divider location is
	 * remembered.
	 */
	protected int getDividerPadding() {
		return 50;
	}

	public void setLeftDividerLocation(int x) {
		leftSplit.setDividerLocation(x);
	}

	public void setRightDividerLocation(int y) {
		outerSplit.setDividerLocation(y);
	}

	/**
	 * Invalidates every page view's image so the next paint renders it again.
	 */
	private void refreshPages() {
		for (int i = 1; i <= getPageCount(); i++) {
			((PageView) getPage(i)).invalidateImage();
		}
	}

	/**
	 * Called when an annotation gets focus.
	 */
	public void onAnnotationFocus(DisplayedAnnotation annotation) {
		// Focuses the component, then after the current event goes to its page, or scrolls a page
		// view that is out of sight into view, and finally scrolls the annotation into view.
		if (!(annotation.getComponent() instanceof AnnotationComponent)) {
			return;
		}
		final AnnotationComponent annot = (AnnotationComponent) annotation.getComponent();
		getSelectionModel().focus(annot);

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JComponent pageView = (JComponent) annot.getParent();
				if (pageView != null) {
					int pageIndex = -1;
					if (pageView instanceof PageView) {
						pageIndex = ((PageView) pageView).getPage().getIndex();
					}
					if (pageIndex > -1) {
						if (getCurrentPage() - 1 != pageIndex) {
							goToPage(pageIndex + 1);
						}
					} else if (!pageView.getVisibleRect().intersects(PdfViewerPanel.this.getBounds())) {
						pageView.scrollRectToVisible(new Rectangle(0, 0, pageView.getWidth(), pageView.getHeight()));
					}
					pageView.scrollRectToVisible(annot.getBounds());
				}
			}
		});
	}

	/**
	 * Scrolls to the location of the annotation.
	 */
	public void scrollToAnnotation(final DisplayedAnnotation annotation) {
		// Same navigation as onAnnotationFocus, without changing the focus or selection.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				AnnotationComponent annot = (AnnotationComponent) annotation.getComponent();
				JComponent pageView = (JComponent) annot.getParent();
				if (pageView != null) {
					int pageIndex = -1;
					if (pageView instanceof PageView) {
						pageIndex = ((PageView) pageView).getPage().getIndex();
					}
					if (pageIndex > -1) {
						if (getCurrentPage() - 1 != pageIndex) {
							goToPage(pageIndex + 1);
						}
					} else if (!pageView.getVisibleRect().intersects(PdfViewerPanel.this.getBounds())) {
						pageView.scrollRectToVisible(new Rectangle(0, 0, pageView.getWidth(), pageView.getHeight()));
					}
					pageView.scrollRectToVisible(annot.getBounds());
				}
			}
		});
	}

	/**
	 * Called when an annotation is added and should be selected.
	 */
	public void onAnnotationAdded(DisplayedAnnotation annotation) {
		if (!(annotation.getComponent() instanceof AnnotationComponent)) {
			return;
		}
		final AnnotationComponent annot = (AnnotationComponent) annotation.getComponent();
		if (getSelectionModel().isSelected(annot)) {
			return;
		}

		// scroll to the annotation only if nothing was selected before
		boolean shouldScrollTo = getSelectionModel().getSelection().size() == 0;
		getSelectionModel().select(annot);

		if (shouldScrollTo) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Runs later so the annotation's parent page view exists before navigating.
					JComponent pageView = (JComponent) annot.getParent();
					if (pageView != null) {
						int pageIndex = -1;
						if (pageView instanceof PageView) {
							pageIndex = ((PageView) pageView).getPage().getIndex();
						}
						if (pageIndex > -1) {
							if (getCurrentPage() - 1 != pageIndex) {
								goToPage(pageIndex + 1);
							}
						} else if (!pageView.getVisibleRect().intersects(PdfViewerPanel.this.getBounds())) {
							pageView.scrollRectToVisible(new Rectangle(0, 0, pageView.getWidth(), pageView.getHeight()));
						}
						pageView.scrollRectToVisible(annot.getBounds());
						// A tip is shown in the comments area when the annotation lies entirely
						// outside its page view.
						Rectangle visArea = new Rectangle(0, 0, pageView.getWidth(), pageView.getHeight());
						if (!visArea.contains(annot.getBounds()) && !visArea.intersects(annot.getBounds())) {
							Popups.showTip(annotationHost, Messages.bundle.getString("AnnotOffScreenMsg"), getAnnotationVisibleRect());
						}
					}
				}
			});
		}
	}

	/**
	 * Uses the comments viewport's visible rectangle at the panel's full width, moved down by
	 * twice the toolbar height.
	 */
	private Rectangle getAnnotationVisibleRect() {
		CommentsPanel panel = (CommentsPanel) getAnnotationsPane();
		Rectangle visibleRect = panel.getScrollPane().getViewport().getVisibleRect();
		visibleRect.width = panel.getWidth();
		visibleRect.y += ((ToolbarPanel) panel.getToolbar()).getHeight() * 2;
		return visibleRect;
	}

	/**
	 * Called when an annotation is removed and should be deselected.
	 */
	public void onAnnotationRemoved(DisplayedAnnotation annotation) {
		// Only deselects when the removed annotation was selected.
		if (annotation.getComponent() instanceof AnnotationComponent) {
			AnnotationComponent annot = (AnnotationComponent) annotation.getComponent();
			if (getSelectionModel().isSelected(annot)) {
				getSelectionModel().deselect(annot);
			}
		}
	}

	/**
	 * Goes to the given page and location within the page.
	 */
	public void scrollTo(int pageNum, int xLoc, int yLoc) {
		scrollTo(pageNum, xLoc, yLoc, false);
	}

	/**
	 * atComponentLoc is passed to the layout, which decides how the coordinates are read.
	 */
	public void scrollTo(int pageNum, int xLoc, int yLoc, boolean atComponentLoc) {
		int newPageNum = clampPage(pageNum);

		if (pageHost.getContentPane().getComponentCount() == 0) {
			return;
		}

		scrollSync = false;

		pageLayout.scrollToLocation(this, newPageNum - 1, xLoc, yLoc, atComponentLoc);

		scrollSync = true;
		syncVerticalScroll();
	}

	/**
	 * Handles a document event on the event dispatch thread.
	 */
	@Override
	public void documentChanged(DocumentEvent e) {
		// Events from another thread are handled on the event dispatch thread with invokeAndWait,
		// so the caller waits; failures are printed only in debug mode.
		if (SwingUtilities.isEventDispatchThread()) {
			handleEvent(e);
		} else {
			final DocumentEvent event = e;
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						handleEvent(event);
					}
				});
			} catch (Throwable t) {
				if (Product.isDebug()) {
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * Dispatches on the event type number. Type 2 adds the layer to the layer pane only when the
	 * document contains it.
	 */
	private void handleEvent(DocumentEvent e) {
		if (e.getEventType() == 2) {
			// a layer was added
			Layer newLayer = (Layer) e.getObject();
			for (int i = 0; i < document.getLayerCount(); i++) {
				if (document.getLayer(i).equals(newLayer)) {
					layersPane.addLayer(newLayer);
					newLayer.addLayerListener(layerListener);
					layersPane.getLayersPanel().revalidate();
					layersPane.getLayersPanel().repaint();
					return;
				}
			}
			return;
		}
		// Types 1 and 18 go to the last branch, which repaints the single page.
		if (e.getEventType() != 1 && e.getEventType() != 18) {
			// Type 13 resets and reloads the page view, reapplies the viewer rotation, refits in
			// fit modes and relays out.
			if (e.getEventType() == 13) {
				PageView page = null;
				if (e.getPageIndex() >= 0 && e.getPageIndex() < pageHost.getContentPane().getComponentCount()) {
					page = (PageView) pageHost.getContentPane().getComponent(e.getPageIndex());
					page.resetSize();
					page.reloadPage();
					page.setViewerRotation(rotation);
					page.repaint();
					pagesPane.refreshPage(e.getPageIndex());
				}
				if (fitMode == MODE_WIDTH || fitMode == MODE_PAGE) {
					setFitMode(fitMode);
				}
				pageHost.getContentPane().doLayout();
				scrollPane.revalidate();
				pageHost.revalidate();
				if (page != null && panAndZoomTool != null) {
					panAndZoomTool.refresh(page);
				}
			} else if (e.getEventType() == 16) {
				updateBookmarksPane();
				if (getBookmarksPane().isDisplayed()) {
					getBookmarksPane().setDisplayed(true);
				}
			} else if (e.getEventType() == 11) {
				updateBookmarksPane();
			} else if (e.getEventType() == 3) {
				// a page was inserted
				scrollIdleTimer.reset();
				updatePageCountLabel();
				// The new view is scaled to the current zoom and inserted at its page index, so
				// component index and page index stay aligned; it is hidden in the page-by-page
				// layouts.
				PageView pg = createPageView(document.getPage(e.getPageIndex()));
				pg.setScale(getZoom() / 100.0);
				pg.addMouseListener(mouseListener);
				pg.addMouseMotionListener(mouseMotionListener);
				pageHost.getContentPane().add(pg, e.getPageIndex());
				pg.loadAnnotations();
				if (pageLayout.getMode() == LAYOUT_SINGLE_PAGE
						|| pageLayout.getMode() == LAYOUT_TWO_PAGE_LEFT
						|| pageLayout.getMode() == LAYOUT_TWO_PAGE_RIGHT) {
					pg.setVisible(false);
				}
				pagesPane.insertPage(document.getPage(e.getPageIndex()), e.getPageIndex());
				refreshAnnotations((ProgressDialog) null);
				// The fit mode is reapplied so the new page fits like the others.
				setFitMode(getFitMode());
				pageHost.getContentPane().doLayout();
				scrollPane.revalidate();
				pageHost.revalidate();
			} else if (e.getEventType() == 4) {
				// a page was deleted
				scrollIdleTimer.reset();
				// The view and thumbnail go first. If the page field showed the deleted page,
				// goToPage with the same number moves to the page that took its place or clamps:
				// deleting page 5 of 5 while on it shows page 4.
				pageHost.getContentPane().remove(e.getPageIndex());
				pagesPane.removePage(e.getPageIndex());
				updatePageCountLabel();
				pageHost.getContentPane().doLayout();
				scrollPane.revalidate();
				pageHost.revalidate();
				if (!ColorUtil.isEmpty((Object) mainToolbar.getPageField().getText())
						&& Integer.parseInt(mainToolbar.getPageField().getText()) == e.getPageIndex() + 1) {
					goToPage(e.getPageIndex() + 1);
				}
				refreshAnnotations((ProgressDialog) null);
			} else if (e.getEventType() == 5) {
				// annotations were imported, grouped by page index
				ProgressDialog progress = !UnitPreferences.isProgressEnabled(this) ? null
						: ProgressDialog.create(SwingUtilities.windowForComponent(this), Messages.bundle.getString("ImportComments"));
				// The progress dialog is modeless and cannot be cancelled.
				if (progress != null) {
					progress.setModal(false);
					progress.setVisible(true);
					progress.setProgress(0, "Adding annotations...");
					progress.getCancelButton().setVisible(false);
				}
				Hashtable annotationsByPage = (Hashtable) e.getObject();
				if (annotationsByPage != null) {
					int count = 0;
					Enumeration keys = annotationsByPage.keys();
					while (keys.hasMoreElements()) {
						if (progress != null) {
							count++;
							// Progress is pages processed times 100 over pages in the table: 3 of
							// 4 gives 75.
							progress.setProgress(count * 100 / annotationsByPage.size());
						}
						Object key = keys.nextElement();
						Vector annotations = (Vector) annotationsByPage.get(key);
						int pageIndex = (Integer) key;
						// Annotations are added to loaded pages; a page not yet loaded loads all
						// its annotations instead.
						if (pageIndex < getPageCount()) {
							PageView page = (PageView) getPage(pageIndex + 1);
							// Synchronizes on the page view around the loaded check and the
							// change.
							synchronized (page) {
								if (page.isLoaded()) {
									page.addAnnotations(annotations, this, pagesVisible);
								} else {
									page.loadAnnotations();
								}
							}
						}
						pagesPane.updateThumbnail(getDocument().getPage(pageIndex), pageIndex);
						refreshPageView(pageIndex);
					}
					refreshAnnotations(progress);
					if (progress != null) {
						progress.setProgress(100);
					}
				}
				if (progress != null) {
					progress.dispose();
				}
			} else if (e.getEventType() == 8) {
				// an annotation was added
				if (e.getPageIndex() < getPageCount()) {
					// Type 8 adds one annotation to its page, repainting only its component where
					// the system asks for component repaint.
					PageView page = (PageView) getPage(e.getPageIndex() + 1);
					synchronized (page) {
						if (page.isLoaded()) {
							Vector added = new Vector<>();
							added.add((DisplayedAnnotation) e.getObject());
							page.addNewAnnotations(added, this, pagesVisible);
							if (SystemInfo.usesComponentRepaint() && e.getObject() instanceof ComponentAnnotation) {
								JComponent component = ((ComponentAnnotation) e.getObject()).getComponent();
								if (component != null) {
									page.repaintArea(component.getBounds());
								} else {
									page.repaintAll();
								}
							}
						} else {
							page.loadAnnotations();
						}
					}
					pagesPane.updateThumbnail(getDocument().getPage(e.getPageIndex()), e.getPageIndex());
					refreshPageView(e.getPageIndex());
					Annotation annot = (Annotation) e.getObject();
					// Widgets follow the inline setting and signature widgets join the signatures
					// pane; other annotations join the comments pane, and file attachments refresh
					// the attachments toggle.
					if (annot instanceof Widget) {
						((Widget) annot).setInline(inlineAnnotations);
						if (annot instanceof SignatureWidget) {
							signaturesPane.addSignature((SignatureField) ((SignatureWidget) annot).getSignatureField());
							if (!UnitPreferences.isEditingEnabled(this)) {
								refreshSignaturesToggle();
							}
						}
					} else {
						annotationsPane.addAnnotation(annot, e.getPageIndex());
						updateAnnotationPane();
						if (annot instanceof FileAttachmentAnnotation) {
							refreshAttachmentsToggle();
						}
					}
				}
			} else if (e.getEventType() == 6) {
				// Type 6 removes every annotation component from the page view.
				if (e.getPageIndex() >= 0 && e.getPageIndex() < getPageCount()) {
					PageView page = (PageView) getPage(e.getPageIndex() + 1);
					page.clearAnnotations();
					page.repaint();
					pagesPane.updateThumbnail(document.getPage(e.getPageIndex()), e.getPageIndex());
					refreshPageView(e.getPageIndex());
				}
			} else if (e.getEventType() == 9) {
				// annotations were removed
				if (e.getPageIndex() >= 0 && e.getPageIndex() < getPageCount()) {
					// Type 9 removes the listed annotations' components from the view and drops
					// the page's entries from the comments pane.
					PageView page = (PageView) getPage(e.getPageIndex() + 1);
					List annotList = (List) e.getObject();
					for (int i = 0; i < annotList.size(); i++) {
						JComponent component = ((Annotation) annotList.get(i)).getComponent();
						if (component != null) {
							page.remove(component);
						}
					}
					page.repaint();
					pagesPane.updateThumbnail(getDocument().getPage(e.getPageIndex()), e.getPageIndex());
					refreshPageView(e.getPageIndex());
					annotationsPane.removePageAnnotations(e.getPageIndex());
					updateAnnotationPane();
					return;
				}
			} else if (e.getEventType() == 10) {
				// an annotation was modified
				pageHost.getContentPane().getComponent(e.getPageIndex()).repaint();
				pagesPane.updateThumbnail(document.getPage(e.getPageIndex()), e.getPageIndex());
				refreshPageView(e.getPageIndex());
				annotationsPane.updateAnnotation((Annotation) e.getObject(), e.getPageIndex());
				updateAnnotationPane();
				if (e.getObject() instanceof Widget && e.getObject() instanceof SignatureWidget) {
					signaturesPane.updateSignature((SignatureField) ((SignatureWidget) e.getObject()).getSignatureField());
				}
			} else if (e.getEventType() == 14) {
				// Type 14 only refreshes the attachments toggle.
				refreshAttachmentsToggle();
			}
		} else {
			// Types 1 and 18 invalidate the page's image and repaint it and its thumbnail.
			Component component = pageHost.getContentPane().getComponent(e.getPageIndex());
			((PageView) component).invalidateImage();
			component.repaint();
			pagesPane.updateThumbnail(document.getPage(e.getPageIndex()), e.getPageIndex());
			refreshPageView(e.getPageIndex());
		}
	}

	/**
	 * @return the scroll pane that contains the pages
	 */
	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	/**
	 * @return the root pane containing the pages
	 */
	@Override
	public JRootPane getRootPane() {
		// Returns pageHost, not the window's root pane, so tools using
		// getRootPane().getGlassPane() work on the page host's glass pane.
		return pageHost;
	}

	public int getViewMode() {
		return viewMode;
	}

	/**
	 * Sets the view mode. A mode of 1 hides the side panes when a document is opened.
	 */
	public void setViewMode(int mode) {
		// The page mode is reapplied at once, without a viewer state.
		if (mode != viewMode) {
			viewMode = mode;
			applyPageMode(null);
		}
	}

	/**
	 * Override point; the result must be a ThumbnailPanel, which the constructor casts to.
	 */
	protected JPanel createPagesPane() {
		return new ThumbnailPanel(this, sidebar, cardPanel);
	}

	/**
	 * Override point for the view created for each page; used for initial views and inserted
	 * pages.
	 */
	protected PageView createPageView(PdfPage page) {
		return new PageView(page, this, pagesVisible, settings);
	}

	protected BookmarkPanel createBookmarksPane() {
		return new BookmarkPanel(new AnnotationActionHandler(), this, sidebar, cardPanel);
	}

	protected MainToolbar createMainToolbar() {
		MainToolbar toolbar = new MainToolbar();
		ToolBarIcons.applyToolBarIcons(toolbar);
		return toolbar;
	}

	/**
	 * Displays an error message for the given exception.
	 */
	public void showError(String description, Throwable t) {
		// Permission errors use their own dialog, the dynamic XFA message a warning, and out of
		// memory a fixed title; when the description equals the message, the message is not shown
		// twice.
		if (t instanceof PDFPermissionException) {
			MessageDialog.showError(this, t);
		} else if (ColorUtil.isEqual(t.getMessage(), Messages.bundle.getString("DynamicXFAWarning"))) {
			MessageDialog.showWarning(this, t.getMessage());
		} else if (t instanceof OutOfMemoryError) {
			MessageDialog.showErrorWithException(this, description, "Out of Memory", t);
		} else if (ColorUtil.isEqual(ColorUtil.asString((Object) description), ColorUtil.asString((Object) t.getMessage()))) {
			MessageDialog.showErrorWithException(this, ColorUtil.asString((Object) description), null, t);
		} else {
			MessageDialog.showErrorWithException(this, ColorUtil.asString((Object) description), ColorUtil.asString((Object) t.getMessage()), t);
		}
	}

	/**
	 * Displays a message to the user.
	 */
	public void showMessage(String message) {
		// An empty message is replaced by the localized system error text.
		if (ColorUtil.isEmpty((Object) message)) {
			MessageDialog.showMessage(this, Messages.bundle.getString("SystemError"));
		} else {
			MessageDialog.showMessage(this, message);
		}
	}

	/**
	 * @return the index of the visible page containing the point, or -1
	 */
	public int findPageAt(int x, int y) {
		// Returns the first visible page whose bounds contain the point; hidden views in
		// page-by-page layouts never match.
		for (int i = 0; i < getRootPane().getContentPane().getComponentCount(); i++) {
			PageComponent pg = (PageComponent) getRootPane().getContentPane().getComponent(i);
			if (pg.isVisible() && pg.getBounds().contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Every page view must implement ForceDisplayable for the cast to succeed.
	 */
	public void setForceDisplay(boolean force) {
		this.forceDisplay = force;
		if (document != null) {
			for (int i = 0; i < document.getPageCount(); i++) {
				((ForceDisplayable) getPage(i + 1)).setForceDisplay(force);
			}
			return;
		}
	}

	/**
	 * @return MODE_NONE, MODE_PAGE or MODE_WIDTH
	 */
	public int getFitMode() {
		return fitMode;
	}

	/**
	 * Sets how the zoom follows the viewer size. This can be called from another thread.
	 * @param mode MODE_NONE, MODE_PAGE or MODE_WIDTH
	 */
	public void setFitMode(final int mode) {
		// Like setDocument, another thread waits for the event dispatch thread and failures are
		// only logged.
		if (SwingUtilities.isEventDispatchThread()) {
			applyFitMode(mode);
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						applyFitMode(mode);
					}
				});
			} catch (Throwable t) {
				Product.logError(t);
			}
		}
	}

	/**
	 * The mode is stored even without a document, so the next document uses it. In fit modes the
	 * horizontal bar is turned off, the layout computes the zoom for the current page, and the
	 * vertical position is kept: at 1500 of 6000 (25 percent), a new maximum of 3000 gives 750.
	 */
	private void applyFitMode(int mode) {
		fitMode = mode;

		if (document == null) {
			return;
		}

		if (fitMode != MODE_PAGE && fitMode != MODE_WIDTH) {
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		} else {
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

			int pageIndex = clampPage(getCurrentPage()) - 1;

			if (pageIndex >= 0) {
				if (!isValid()) {
					scrollPane.getViewport().validate();
				}

				double zoom = pageLayout.fitZoom(this, pageIndex);

				double scrollPercentage = scrollPane.getVerticalScrollBar().getValue() * 1.0 / scrollPane.getVerticalScrollBar().getMaximum();

				boolean atPageTop = false;
				JComponent p = getPage(pageIndex + 1);
				// The view counts as at the page top only when the scroll value is exactly the
				// page's y minus the inset.
				if (scrollPane.getVerticalScrollBar().getValue() == p.getY() - PAGE_INSET) {
					atPageTop = true;
				}

				applyZoom(zoom);

				// In this branch the mode is always a fit mode, so atPageTop alone decides between
				// the page top and the kept percentage.
				if (fitMode != MODE_WIDTH && fitMode != MODE_PAGE || atPageTop) {
					scrollPane.getVerticalScrollBar().setValue(p.getY() - PAGE_INSET);
				} else {
					scrollPane.getVerticalScrollBar().setValue((int) Math.round(scrollPercentage * scrollPane.getVerticalScrollBar().getMaximum()));
				}
			}
		}
	}

	/**
	 * Zooms so that the given rectangle fills the viewer.
	 */
	public void zoomToRectangle(Rectangle2D zoomRect) {
		// The rectangle is in page host pixels at the current zoom. The zoom is the smaller of the
		// width and height ratios, truncated and capped at 6400: a 200 by 100 rectangle at 100
		// percent in 790 by 590 of free space gives min(3.95, 5.9), so 395 percent.
		setHistoryEnabled(false);

		removeSyncListeners();

		getPanAndZoomTool().setTracking(false);

		// the space available within the scroll pane
		Insets insets = scrollPane.getBorder().getBorderInsets(scrollPane);
		// The viewport size less the border insets and 10 more pixels leaves a margin round the
		// zoomed area.
		int flexHeight = scrollPane.getViewport().getHeight() - insets.bottom - insets.top;
		flexHeight -= 10;
		int flexWidth = scrollPane.getViewport().getWidth() - insets.left - insets.right;
		flexWidth -= 10;

		double origZoom = getZoom();
		double factor = setZoomValue(Math.min(6400.0,
				(int) (Math.min(flexWidth / (zoomRect.getWidth() * 100.0 / origZoom), flexHeight / (zoomRect.getHeight() * 100.0 / origZoom)) * 100.0)));

		setFitMode(FIT_NONE);

		// scale all pages and find the page that contains the rectangle
		int minX = Integer.MAX_VALUE;
		// Defaults to the first page, replaced by the last visible page whose bounds strictly
		// contain the rectangle's top-left corner.
		PageComponent zoomPage = (PageComponent) pageHost.getContentPane().getComponent(0);
		for (int i = 0; i < pageHost.getContentPane().getComponentCount(); i++) {
			PageComponent pg = (PageComponent) pageHost.getContentPane().getComponent(i);
			minX = Math.min(minX, pg.getX());
			if (pg.isVisible() && pg.getY() < zoomRect.getY() && pg.getBounds().getMaxY() > zoomRect.getY()
					&& pg.getX() < zoomRect.getX() && pg.getBounds().getMaxX() > zoomRect.getX()) {
				zoomPage = pg;
			}
			pg.setScale(factor / 100.0);
		}

		// Offsets of the rectangle's centre from the page origin, taken before scaling and
		// multiplied by new over old zoom afterwards.
		double pixelDistFromY = zoomRect.getCenterY() - zoomPage.getY();
		double pixelDistFromX = zoomRect.getCenterX() - zoomPage.getX();

		scrollPane.validate();

		int newPosY = (int) (zoomPage.getY() + pixelDistFromY * factor / origZoom);
		int newPosX = (int) (zoomPage.getX() + pixelDistFromX * factor / origZoom);

		scrollPane.getVerticalScrollBar().setValue(newPosY - scrollPane.getViewport().getHeight() / 2);
		scrollPane.getHorizontalScrollBar().setValue(newPosX - scrollPane.getViewport().getWidth() / 2);

		pageHost.repaint();

		getPanAndZoomTool().setTracking(true);

		syncVerticalScroll();

		setHistoryEnabled(true);

		recordHistory(true);

		if (ColorUtil.toBoolean(getClientProperty("SyncScale"))) {
			firePropertyChange("viewerScale", origZoom, getZoom());
		}
	}

	/**
	 * Reapplies the fit page or fit width zoom.
	 */
	protected void onComponentResized(ComponentEvent e) {
		// Only fit modes react to resizing.
		if (fitMode == MODE_PAGE || fitMode == MODE_WIDTH) {
			setFitMode(fitMode);
		}
	}

	/**
	 * @return the first image found in the page views, or null
	 */
	public PageImage getFirstImage() {
		// Searches pages in order and returns the first image found.
		for (int i = 0; i < getPageCount(); i++) {
			PageImage image = ((PageView) getPage(i + 1)).getFirstImage();
			if (image != null) {
				return image;
			}
		}
		return null;
	}

	/**
	 * Without a document the hand button is reselected instead of starting the tool.
	 */
	public void showMagnifier() {
		if (document != null) {
			getMagnifierTool().activate(this, (GlassPane) getRootPane().getGlassPane());
		} else {
			getNavigationToolbar().getHandButton().setSelected(true);
		}
	}

	public void showLoupe() {
		if (document != null) {
			getLoupeTool().activate(this, (GlassPane) getRootPane().getGlassPane());
		} else {
			getNavigationToolbar().getHandButton().setSelected(true);
		}
	}

	/**
	 * Without a document the button is clicked again, which sends it back through actionPerformed
	 * to stop.
	 */
	private void startPanAndZoom() {
		if (document != null) {
			getPanAndZoomTool().start((PageView) getPage(getCurrentPage()));
		} else {
			getMainToolbar().getPanAndZoomButton().doClick();
		}
	}

	/**
	 * The pan-and-zoom view always follows the page in the page field.
	 */
	private void refreshPanAndZoom() {
		getPanAndZoomTool().showPage((PageView) getPage(getCurrentPage()));
	}

	public void startSelection() {
		if (document != null) {
			resetNavigation();
			getSelectTool().activate(this, (GlassPane) getRootPane().getGlassPane());
		} else {
			getNavigationToolbar().getHandButton().setSelected(true);
		}
	}

	private void resetNavigation() {
	}

	/**
	 * Displays the search dialog.
	 */
	public void showSearch() {
		// The quick search bar closes first; the dialog is created once, owned by the page host's
		// window.
		if (quickSearch != null) {
			quickSearch.setShowing(false);
		}

		if (searchDialog == null) {
			searchDialog = new TextSearchDialog(SwingUtilities.getWindowAncestor(pageHost), this);
		}

		searchDialog.open(document);
	}

	/**
	 * Displays the search dialog.
	 */
	public void openSearch() {
		showSearch();
	}

	/**
	 * A closed bar opens; an open bar gets focus with its text selected.
	 */
	public void showQuickSearch() {
		if (quickSearch == null) {
			quickSearch = new QuickSearchBar(this);
		}

		if (!quickSearch.isOpen()) {
			quickSearch.setShowing(true);
		} else {
			quickSearch.getSearchField().requestFocus();
			quickSearch.getSearchField().selectAll();
		}
	}

	public void hideQuickSearch() {
		if (quickSearch != null) {
			quickSearch.setShowing(false);
		}
	}

	/**
	 * Searches for the given text and presents the results.
	 */
	public void search(String query) {
		// showSearch creates the dialog if needed, so it exists when search is called.
		showSearch();
		searchDialog.search(query);
	}

	/**
	 * Searches for the given text and presents the results.
	 */
	public void searchFor(String query) {
		search(query);
	}

	/**
	 * Closes the search dialog.
	 */
	public void closeSearch() {
		if (searchDialog != null) {
			searchDialog.close();
		}
	}

	/**
	 * Closes the search dialog.
	 */
	public void dismissSearch() {
		closeSearch();
	}

	/**
	 * Cancels the active tool.
	 */
	public void cancelCurrentTool() {
		// Does nothing when no tool is active.
		GlassPane glassPane = (GlassPane) getRootPane().getGlassPane();
		if (glassPane.getActiveTool() != null) {
			glassPane.getActiveTool().cancel();
		}
	}

	/**
	 * Sets the background and border color for pages.
	 */
	public static void setPageColors(Color bgCol, Color border) {
		// Sets static fields, so every page view in every viewer is affected.
		PageView.BACKGROUND = bgCol;
		PageView.BORDER = border;
	}

	protected SelectTool getSelectTool() {
		if (selectTool == null) {
			selectTool = new SelectTool(this);
		}
		return selectTool;
	}

	protected MagnifierTool getMagnifierTool() {
		if (magnifierTool == null) {
			magnifierTool = new MagnifierTool();
		}
		return magnifierTool;
	}

	/**
	 * Created once. With a linked viewer in "SyncViewer", each viewer stores the other's loupe:
	 * this one's tool is stored on the partner first, so the partner's own getLoupeTool sees
	 * "SyncLoupeTool" already set and does not call back.
	 */
	private LoupeTool getLoupeTool() {
		if (loupeTool == null) {
			loupeTool = new LoupeTool();
			UnitPreferences.setProperty(this, loupeTool);

			// share the loupe tool with a synchronized viewer
			if (getClientProperty("SyncViewer") != null && getClientProperty("SyncLoupeTool") == null) {
				PdfViewerPanel viewer = (PdfViewerPanel) getClientProperty("SyncViewer");
				viewer.putClientProperty("SyncLoupeTool", loupeTool);
				putClientProperty("SyncLoupeTool", viewer.getLoupeTool());
			}

			// commands that do not cancel the loupe tool
			Vector v = new Vector<>();
			v.add(PAGE_FIRST_COMMAND);
			v.add(PAGE_LAST_COMMAND);
			v.add(PAGE_MORE_COMMAND);
			v.add(PAGE_LESS_COMMAND);
			v.add(MAG_MORE_COMMAND);
			v.add(MAG_LESS_COMMAND);
			v.add(ACTUAL_SIZE_COMMAND);
			v.add(FIT_PAGE_COMMAND);
			v.add(FIT_WIDTH_COMMAND);
			v.add(SET_PAGE_COMMAND);
			v.add(PREV_VIEW_COMMAND);
			v.add(NEXT_VIEW_COMMAND);
			v.add(LOUPE_COMMAND);
			v.add("HideLeftPanes");
			v.add("HideAnnotPane");
			putClientProperty("LoupeNoCancel", v);
		}
		return loupeTool;
	}

	private PanAndZoomTool getPanAndZoomTool() {
		if (panAndZoomTool == null) {
			panAndZoomTool = new PanAndZoomTool(this, settings);
			UnitPreferences.setProperty(this, panAndZoomTool);
		}
		return panAndZoomTool;
	}

	/**
	 * Does nothing until the pan-and-zoom tool has been created.
	 */
	protected void refreshPageView(int pageIndex) {
		if (panAndZoomTool != null) {
			panAndZoomTool.refresh((PageView) getPage(pageIndex + 1));
		}
	}

	/**
	 * Sets the combo without firing onZoomSelected. Positive values are shown formatted, 133.333
	 * as "133.3", but stored unrounded; zero or less selects the last, smallest entry and uses its
	 * number.
	 */
	private double setZoomValue(double newValue) {
		zoomItemListener.setActive(false);
		if (newValue > 0.0) {
			getMainToolbar().getZoomCombo().setSelectedItem(ZOOM_FORMAT.format(newValue));
		} else {
			getMainToolbar().getZoomCombo().setSelectedIndex(getMainToolbar().getZoomCombo().getItemCount() - 1);
			newValue = ColorUtil.toInt(getMainToolbar().getZoomCombo().getSelectedItem());
		}
		zoom = newValue;
		zoomItemListener.setActive(true);
		return newValue;
	}

	public PagesPane getPagesPane() {
		return pagesPane;
	}

	public BookmarksPane getBookmarksPane() {
		return bookmarksPane;
	}

	public AttachmentsPane getAttachmentsPane() {
		return attachmentsPane;
	}

	/**
	 * Created on first call with the sidebar and card panel it joins.
	 */
	public LayersPane getLayersPane() {
		if (layersPane == null) {
			layersPane = new LayerPanel(this, sidebar, cardPanel);
		}
		return layersPane;
	}

	public SignaturesPane getSignaturesPane() {
		if (signaturesPane == null) {
			createSignaturesPane();
		}
		return signaturesPane;
	}

	protected void createSignaturesPane() {
		signaturesPane = new SignaturePanel(this, sidebar, cardPanel);
	}

	public ToolsPane getToolsPane() {
		if (toolsPane == null) {
			createToolsPane();
		}
		return toolsPane;
	}

	protected void createToolsPane() {
		toolsPane = new DefaultToolsPane(this);
	}

	public CommentsPane getAnnotationsPane() {
		if (annotationsPane == null) {
			createAnnotationsPane();
		}
		return annotationsPane;
	}

	protected void createAnnotationsPane() {
		annotationsPane = new CommentsPanel(this, sidebar, cardPanel, outerSplit);
	}

	/**
	 * Sets the page layout to one of the LAYOUT_ constants.
	 */
	public void setLayoutMode(int mode) {
		// Does nothing if the mode is unchanged. The current page and scroll value are captured
		// first; each mode installs a behaviour and a layout manager, continuous modes make every
		// view visible and page-by-page modes show only the current page. The fit mode is
		// reapplied at the end.
		if (mode == pageLayout.getMode()) {
			return;
		}

		int currentPageNum = clampPage(getCurrentPage());
		int scrollLoc = scrollPane.getVerticalScrollBar().getValue();

		Container contentPane = pageHost.getContentPane();
		if (mode == LAYOUT_ONE_COLUMN) {
			pageLayout = new OneColumnBehavior();
			contentPane.setLayout(new WrapLayout(0, PAGE_GAP, PAGE_GAP));

			for (int i = 0; i < contentPane.getComponentCount(); i++) {
				contentPane.getComponent(i).setVisible(true);
			}

			if (currentPageNum > 0 && currentPageNum <= contentPane.getComponentCount()) {
				PageView pgv = (PageView) getPage(currentPageNum);
				if (pgv != null) {
					scrollPane.getVerticalScrollBar().setValue(pgv.getY() - PAGE_GAP + scrollLoc);
				}
			}
		} else if (mode == LAYOUT_SINGLE_PAGE) {
			pageLayout = new SinglePageBehavior();
			SinglePageLayout layout = new SinglePageLayout(PAGE_GAP, PAGE_GAP);
			contentPane.setLayout(layout);

			if (currentPageNum > 0 && currentPageNum <= contentPane.getComponentCount()) {
				layout.showPage(contentPane, currentPageNum - 1, true);
			}

			if (currentPageNum > 0 && currentPageNum <= contentPane.getComponentCount()) {
				scrollSync = false;
				// In single page mode the view is scrolled by the old offset into the page, or to
				// the top when the page started below the old scroll value.
				int pageLoc = getPage(currentPageNum).getY() - PAGE_GAP;
				if (pageLoc < scrollLoc) {
					scrollPane.getVerticalScrollBar().setValue(scrollLoc - pageLoc);
				} else {
					scrollPane.getVerticalScrollBar().setValue(0);
				}
				scrollSync = true;
			}
		} else if (mode == LAYOUT_TWO_PAGE_LEFT) {
			pageLayout = new TwoPageLeftBehavior();
			TwoPageLeftLayout layout = new TwoPageLeftLayout(PAGE_GAP, PAGE_GAP);
			contentPane.setLayout(layout);

			if (currentPageNum > 0 && currentPageNum <= contentPane.getComponentCount()) {
				layout.showPage(contentPane, currentPageNum - 1, true);
			}
		} else if (mode == LAYOUT_TWO_PAGE_RIGHT) {
			pageLayout = new TwoPageRightBehavior();
			TwoPageRightLayout layout = new TwoPageRightLayout(PAGE_GAP, PAGE_GAP);
			contentPane.setLayout(layout);

			if (currentPageNum > 0 && currentPageNum <= contentPane.getComponentCount()) {
				layout.showPage(contentPane, currentPageNum - 1, true);
			}
		} else if (mode == LAYOUT_TWO_COLUMN_LEFT) {
			pageLayout = new TwoColumnLeftBehavior();
			contentPane.setLayout(new TwoColumnLeftLayout(PAGE_GAP, PAGE_GAP));

			for (int i = 0; i < contentPane.getComponentCount(); i++) {
				contentPane.getComponent(i).setVisible(true);
			}

			if (currentPageNum > 0 && currentPageNum <= contentPane.getComponentCount()) {
				PageView pgv = (PageView) getPage(currentPageNum);
				if (pgv != null) {
					scrollPane.getVerticalScrollBar().setValue(pgv.getY() - PAGE_GAP + scrollLoc);
				}
			}
		} else if (mode == LAYOUT_TWO_COLUMN_RIGHT) {
			pageLayout = new TwoColumnRightBehavior();
			contentPane.setLayout(new TwoColumnRightLayout(PAGE_GAP, PAGE_GAP));

			for (int i = 0; i < contentPane.getComponentCount(); i++) {
				contentPane.getComponent(i).setVisible(true);
			}

			if (currentPageNum > 0 && currentPageNum <= contentPane.getComponentCount()) {
				PageView pgv = (PageView) getPage(currentPageNum);
				if (pgv != null) {
					scrollPane.getVerticalScrollBar().setValue(pgv.getY() - PAGE_GAP + scrollLoc);
				}
			}
		}
		// Reapplying the fit mode lets a fit zoom match the new arrangement.
		setFitMode(fitMode);

		contentPane.doLayout();
		getScrollPane().getViewport().revalidate();
	}

	/**
	 * @return the page layout mode
	 */
	public int getLayoutMode() {
		return pageLayout.getMode();
	}

	public ButtonGroup getButtonGroup() {
		if (buttonGroup == null) {
			buttonGroup = new ButtonGroup();
		}
		return buttonGroup;
	}

	/**
	 * Empty or overridden layouts fall back to the initial view settings and then to "OneColumn";
	 * unknown names leave the layout unchanged.
	 */
	private void applyPageLayout(String layout) {
		if (ColorUtil.isEmpty((Object) layout) || initialViewSettings.overridesPageLayout()) {
			layout = initialViewSettings.getPageLayout();
			if (ColorUtil.isEmpty((Object) layout)) {
				layout = "OneColumn";
			}
		}

		if (layout.equals("OneColumn")) {
			setLayoutMode(LAYOUT_ONE_COLUMN);
		} else if (layout.equals("SinglePage")) {
			setLayoutMode(LAYOUT_SINGLE_PAGE);
		} else if (layout.equals("TwoColumnLeft")) {
			setLayoutMode(LAYOUT_TWO_COLUMN_LEFT);
		} else if (layout.equals("TwoPageLeft")) {
			setLayoutMode(LAYOUT_TWO_PAGE_LEFT);
		} else if (layout.equals("TwoPageRight")) {
			setLayoutMode(LAYOUT_TWO_PAGE_RIGHT);
		} else if (layout.equals("TwoColumnRight")) {
			setLayoutMode(LAYOUT_TWO_COLUMN_RIGHT);
		}
	}

	/**
	 * A number, such as "150", sets that zoom with fit off; "FitActual" gives 100, "FitH" fits the
	 * width, "Fit" fits the page, and any other text keeps the current zoom. Each page view is
	 * then scaled.
	 */
	private void applyInitialZoom() {
		double initialZoom = 100.0;

		String zoomMode = document.getOpenZoom();
		if (ColorUtil.isEmpty((Object) zoomMode) || initialViewSettings.overridesZoom()) {
			zoomMode = initialViewSettings.getZoom();
			if (ColorUtil.isEmpty((Object) zoomMode)) {
				zoomMode = "FitH";
			}
		}

		try {
			double value = Double.valueOf(zoomMode);
			fitMode = MODE_NONE;
			initialZoom = value;
			initialZoom = setZoomValue(initialZoom);
			setFitMode(fitMode);
		} catch (Exception e) {
			if (zoomMode.equals("FitActual")) {
				fitMode = MODE_NONE;
				initialZoom = setZoomValue(100.0);
			} else if (zoomMode.equals("FitH")) {
				fitMode = MODE_WIDTH;
				if (document.getPageCount() > 0) {
					initialZoom = setZoomValue(pageLayout.fitZoom(this, 0));
				}
			} else if (zoomMode.equals("Fit")) {
				fitMode = MODE_PAGE;
				if (document.getPageCount() > 0) {
					initialZoom = setZoomValue(pageLayout.fitZoom(this, 0));
				}
			} else {
				fitMode = MODE_NONE;
				initialZoom = setZoomValue(getZoom());
			}
		}

		// Relies on addPageViews having created one view for each document page.
		for (int i = 0; i < document.getPageCount(); i++) {
			((PageComponent) pageHost.getContentPane().getComponent(i)).setScale(initialZoom / 100.0);
		}
	}

	/**
	 * Shows the previous view in the location history.
	 */
	public void showPrevView() {
		// History is off while moving, so going back does not record a new entry; listeners hear
		// when the start is reached.
		setHistoryEnabled(false);
		if (getLocationHistory().canGoBack()) {
			restoreLocation(((DefaultLocationHistory) getLocationHistory()).back());
			fireLocationChanged(false);
		} else {
			fireHistoryStartReached();
		}
		setHistoryEnabled(true);
	}

	/**
	 * Shows the next view in the location history.
	 */
	public void showNextView() {
		setHistoryEnabled(false);
		if (getLocationHistory().canGoForward()) {
			restoreLocation(((DefaultLocationHistory) getLocationHistory()).forward());
			fireLocationChanged(false);
		} else {
			fireHistoryEndReached();
		}
		setHistoryEnabled(true);
	}

	/**
	 * Turns the history location into a go-to action and runs it with history off.
	 */
	private void restoreLocation(Location location) {
		setHistoryEnabled(false);
		handleAction(toGoToAction(location));
		setHistoryEnabled(true);
	}

	/**
	 * Rebuilds a go-to action with the stored page, position, fit type and zoom.
	 */
	private GoToAction toGoToAction(Location location) {
		PdfPage page = getDocument().getPage(location.getPageIndex());
		GoToAction action = new GoToAction(page, location.getTop(), location.getLeft(), location.getFitType());
		action.setZoom(location.getZoom());
		return action;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Home and End jump to the document ends, Escape returns to the hand tool, and Left or
		// Right flip pages when nothing scrolls sideways; the vertical keys are handled below.
		if (e.getKeyCode() != KeyEvent.VK_PAGE_UP && e.getKeyCode() != KeyEvent.VK_PAGE_DOWN
				&& e.getKeyCode() != KeyEvent.VK_UP && e.getKeyCode() != KeyEvent.VK_DOWN) {
			// A y of -PAGE_GAP shows the gap above page 1's top.
			if (e.getKeyCode() == KeyEvent.VK_HOME) {
				e.consume();
				scrollTo(1, 0, -PAGE_GAP);
			} else if (e.getKeyCode() == KeyEvent.VK_END) {
				e.consume();
				// In continuous layouts End first goes to the last page, then to its bottom; in
				// page-by-page layouts it goes to the last page's top, then its bottom.
				int pageCount = pageHost.getContentPane().getComponentCount();
				if (pageCount > 0) {
					if (pageLayout.getMode() != LAYOUT_TWO_PAGE_LEFT && pageLayout.getMode() != LAYOUT_SINGLE_PAGE
							&& pageLayout.getMode() != LAYOUT_TWO_PAGE_RIGHT) {
						if (getCurrentPage() != pageCount) {
							goToPage(pageCount);
						} else {
							scrollTo(pageCount, 0, pageHost.getContentPane().getComponent(pageCount - 1).getHeight() + PAGE_GAP);
						}
					} else if (getCurrentPage() != pageCount) {
						scrollTo(pageCount, 0, -PAGE_GAP);
					} else {
						scrollTo(pageCount, 0, pageHost.getContentPane().getComponent(pageCount - 1).getHeight() + PAGE_GAP);
					}
				}
			} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				// Escape returns to the hand tool only when editing is on and the current tool is
				// not sticky.
				if (UnitPreferences.isEditingEnabled(this) && !UnitPreferences.isToolSticky(this)) {
					getToolsPane().getMouseModel().getHandButton().setSelected(true);
					getNavigationToolbar().getHandButton().setSelected(true);
				}
			} else if (!scrollPane.getHorizontalScrollBar().isVisible()
					&& (e.getModifiersEx() & (KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK)) == 0) {
				// Left and right flip pages only without Shift, Ctrl or Alt and without a
				// horizontal scroll bar.
				int lastPageNum = getCurrentPage();
				if (e.getKeyCode() == KeyEvent.VK_LEFT && !e.isConsumed()) {
					goToPage(lastPageNum - pageLayout.previousStep(lastPageNum));
				} else if (e.getKeyCode() == KeyEvent.VK_RIGHT && !e.isConsumed()) {
					goToPage(lastPageNum + pageLayout.nextStep(lastPageNum));
				}
			}
		} else if (pageLayout.getMode() != LAYOUT_TWO_PAGE_LEFT && pageLayout.getMode() != LAYOUT_SINGLE_PAGE
				&& pageLayout.getMode() != LAYOUT_TWO_PAGE_RIGHT) {
			// In continuous layouts with fit page, the event is consumed before the tests, so only
			// Page Up and Page Down reach goToPage and the arrow keys are swallowed.
			if (fitMode == MODE_PAGE) {
				e.consume();
				int lastPageNum = getCurrentPage();
				if (e.getKeyCode() != KeyEvent.VK_PAGE_UP && (e.getKeyCode() != KeyEvent.VK_UP || e.isConsumed())) {
					if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN || e.getKeyCode() == KeyEvent.VK_DOWN && !e.isConsumed()) {
						goToPage(lastPageNum + pageLayout.nextStep(lastPageNum));
					}
				} else {
					goToPage(lastPageNum - pageLayout.previousStep(lastPageNum));
				}
			}
		} else {
			// in the page-by-page layouts, change the page at the ends of the scroll bar
			int lastPageNum = clampPage(getCurrentPage());
			// At the bottom, Page Down or Down moves to the next page and scrolls to its top; at
			// the top, Page Up or Up moves back and scrolls to its bottom.
			if (e.getKeyCode() != KeyEvent.VK_PAGE_UP && (e.getKeyCode() != KeyEvent.VK_UP || e.isConsumed())) {
				if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN || e.getKeyCode() == KeyEvent.VK_DOWN && !e.isConsumed()) {
					int value = getScrollPane().getVerticalScrollBar().getValue();
					int maximum = getScrollPane().getVerticalScrollBar().getMaximum();
					if (value + getScrollPane().getVerticalScrollBar().getModel().getExtent() >= maximum
							&& lastPageNum + pageLayout.nextStep(lastPageNum) <= getPageCount()) {
						e.consume();
						goToPage(lastPageNum + pageLayout.nextStep(lastPageNum));
						scrollPane.getVerticalScrollBar().setValue(0);
					}
				}
			} else if (getScrollPane().getVerticalScrollBar().getValue() == 0 && lastPageNum - pageLayout.previousStep(lastPageNum) > 0) {
				e.consume();
				goToPage(lastPageNum - pageLayout.previousStep(lastPageNum));
				scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum());
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * @return a go-to action describing the current view, or null
	 */
	public GoToAction captureLocation() {
		// Converts the scroll position into page units: scroll 1200, page y 1000, inset 5 and
		// scale 2 give 102.5, so top 102.
		int currentPageNum = clampPage(getCurrentPage());
		int lastVerticalLoc = getScrollPane().getVerticalScrollBar().getValue();

		PageComponent pg;
		try {
			pg = (PageComponent) getRootPane().getContentPane().getComponent(currentPageNum - 1);
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}

		if (currentPageNum > 0 && currentPageNum <= getPageCount() && pg != null) {
			int fitMode = getFitMode();
			int layoutMode = getLayoutMode();
			double zoom = getZoom() / 100.0;

			double relativeVertical = (lastVerticalLoc - pg.getY() + PAGE_INSET) / pg.getScale();

			boolean firstPage = false;
			// In the left-starting two-page and two-column layouts, pages 1 and 2 both count as
			// first.
			if (layoutMode != LAYOUT_TWO_PAGE_LEFT && layoutMode != LAYOUT_TWO_COLUMN_LEFT) {
				if (currentPageNum == 1) {
					firstPage = true;
				}
			} else if (currentPageNum == 1 || currentPageNum == 2) {
				firstPage = true;
			}

			// above the current page: measure from the previous page
			if (relativeVertical < 0.0 && !firstPage) {
				// Non-continuous layouts clamp to the page top. Continuous ones move to the
				// previous page and measure from its height, using the width for rotated pages:
				// -20 above page 3 with a 792-unit page 2 gives 772.
				if (!pageLayout.isContinuous()) {
					relativeVertical = 0.0;
				} else {
					if (layoutMode == LAYOUT_TWO_COLUMN_LEFT) {
						currentPageNum -= 2;
					} else if (layoutMode == LAYOUT_TWO_COLUMN_RIGHT) {
						currentPageNum -= pageLayout.previousStep(currentPageNum);
					} else {
						currentPageNum--;
					}

					PdfPage page = document.getPage(currentPageNum - 1);
					double pageHeight = page.getPageBounds().getHeight();
					if (page.getRotation() % 180 != 0) {
						pageHeight = page.getPageBounds().getWidth();
					}
					relativeVertical = pageHeight + relativeVertical;
				}
			}

			PageComponent pdfPage = (PageComponent) getRootPane().getContentPane().getComponent(currentPageNum - 1);
			double relativeHorizontal;
			// When the visible centre lies past the page width, the offset is measured from the
			// page's right edge.
			if (getScrollPane().getHorizontalScrollBar().getValue() + getScrollPane().getHorizontalScrollBar().getSize().getWidth() / 2.0
					> pdfPage.getWidth()) {
				relativeHorizontal = ((double) getScrollPane().getHorizontalScrollBar().getValue() - pdfPage.getWidth() + PAGE_INSET) / pdfPage.getScale();
			} else {
				relativeHorizontal = getScrollPane().getHorizontalScrollBar().getValue() / pdfPage.getScale();
			}

			int top = (int) relativeVertical;
			int left = (int) relativeHorizontal;

			// adjust for the gap at the top of the page
			if (top == 0 && pageLayout.isContinuous()) {
				top = -PAGE_GAP;
			}

			GoToAction loc = new GoToAction(document.getPage(currentPageNum - 1));
			// Fit page is stored as type 1 and fit width as 2, both with the top; no fit is type 4
			// with left, top and zoom as a factor.
			if (fitMode == MODE_PAGE) {
				loc.setFitType(1);
				loc.setTop(top);
			} else if (fitMode == MODE_WIDTH) {
				loc.setFitType(2);
				loc.setTop(top);
			} else if (fitMode == MODE_NONE) {
				loc.setFitType(4);
				loc.setLeft(left);
				loc.setTop(top);
				loc.setZoom(zoom);
			}
			return loc;
		}
		return null;
	}

	/**
	 * Records the current view so the back and forward buttons can return to it.
	 */
	protected void recordHistory(boolean force) {
		// Adds nothing while history is off or no document is open. The first location always goes
		// in.
		if (document != null && historyEnabled) {
			GoToAction loc = captureLocation();
			if (loc == null) {
				return;
			}

			int currentPageNum = getVisiblePage();

			Location lastLoc = ((DefaultLocationHistory) getLocationHistory()).getCurrent();
			if (lastLoc == null) {
				if (locationHistory.add(new Location(loc.getPage().getIndex(), loc.getTop(), loc.getLeft(), loc.getZoom(), loc.getFitType(), currentPageNum))) {
					fireLocationChanged(true);
				}
				return;
			}

			// A FORCE_HISTORY_KEY client property on the zoom combo overrides the force argument.
			if (mainToolbar.getZoomCombo().getClientProperty(MagnifierTool.FORCE_HISTORY_KEY) != null) {
				force = ColorUtil.toBoolean(mainToolbar.getZoomCombo().getClientProperty(MagnifierTool.FORCE_HISTORY_KEY), force);
			}

			if (force) {
				if (locationHistory.add(new Location(loc.getPage().getIndex(), loc.getTop(), loc.getLeft(), loc.getZoom(), loc.getFitType(), currentPageNum))) {
					fireLocationChanged(true);
				}
			} else if (currentPageNum == lastLoc.getVisiblePage()) {
				if (lastLoc instanceof PartialLocation) {
					((PartialLocation) lastLoc).update(loc);
					locationHistory.updateCurrent();
					if (locationHistory.canGoForward()) {
						locationHistory.clearForward();
					}
					fireLocationChanged(true);
				} else if ((loc.getTop() != lastLoc.getTop() || loc.getLeft() != lastLoc.getLeft())
						&& locationHistory.add(new PartialLocation(loc.getPage().getIndex(), loc.getTop(), loc.getLeft(), loc.getZoom(), loc.getFitType(), currentPageNum))) {
					fireLocationChanged(true);
				}
			} else {
				// When the page changes by one from a partial entry, that entry is dropped first,
				// so scrolling page by page leaves one entry per stop.
				if (lastLoc instanceof PartialLocation && Math.abs(currentPageNum - lastLoc.getVisiblePage()) == 1) {
					locationHistory.discardCurrent();
				}
				if (locationHistory.add(new Location(loc.getPage().getIndex(), loc.getTop(), loc.getLeft(), loc.getZoom(), loc.getFitType(), currentPageNum))) {
					fireLocationChanged(true);
				}
			}
			return;
		}
	}

	/**
	 * Returns the page at the viewport centre, or the one before it when that page's top is more
	 * than 60 pixels below the viewport top: view y 1000 with a page at 1100 gives the previous
	 * page. No views give 0; no page found gives 1.
	 */
	private int getVisiblePage() {
		int componentCount = pageHost.getContentPane().getComponentCount();
		if (componentCount == 0) {
			return componentCount;
		}

		if (!pageHost.getContentPane().isValid()) {
			pageHost.getContentPane().validate();
		}

		Rectangle rect = scrollPane.getViewport().getViewRect();
		int loc = rect.y + rect.height / 2;

		int newPageNum = pageLayout.pageAt(this, loc);
		if (newPageNum <= 0) {
			return 1;
		}

		PageComponent pg = (PageComponent) getRootPane().getContentPane().getComponent(newPageNum - 1);
		return Math.max(1, rect.y - pg.getY() > -60 ? newPageNum : newPageNum - 1);
	}

	private void fireLocationChanged(boolean fromHistory) {
		for (int i = 0; i < viewerListeners.size(); i++) {
			viewerListeners.get(i).locationChanged(this, fromHistory);
		}
	}

	private void fireDocumentChanging() {
		for (int i = 0; i < viewerListeners.size(); i++) {
			viewerListeners.get(i).documentChanging(this);
		}
	}

	private void fireDocumentChanged() {
		for (int i = 0; i < viewerListeners.size(); i++) {
			viewerListeners.get(i).documentChanged(this);
		}
	}

	private void fireHistoryEndReached() {
		for (int i = 0; i < viewerListeners.size(); i++) {
			viewerListeners.get(i).historyEndReached(this);
		}
	}

	private void fireHistoryStartReached() {
		for (int i = 0; i < viewerListeners.size(); i++) {
			viewerListeners.get(i).historyStartReached(this);
		}
	}

	/**
	 * Sets whether form field widgets are shown within the page views.
	 */
	public void setInlineAnnotations(boolean inline) {
		// Applies the setting to every widget of every form field in the open document.
		this.inlineAnnotations = inline;
		if (document != null) {
			AcroForm form = document.getAcroForm();
			if (form != null) {
				Vector fields = form.getFields();
				if (fields != null) {
					for (FormField field : (Vector<FormField>) fields) {
						if (field.getWidgets() != null) {
							for (FieldWidget widget : field.getWidgets()) {
								widget.setInline(this.inlineAnnotations);
							}
						}
					}
					return;
				}
			}
		}
	}

	public boolean isInlineAnnotations() {
		return inlineAnnotations;
	}

	/**
	 * @return the selection model of the annotation components
	 */
	public SelectionModel getSelectionModel() {
		// Created on first use, bound to this panel.
		if (selectionModel == null) {
			selectionModel = new DefaultSelectionModel(this);
		}
		return selectionModel;
	}

	public InitialViewSettings getInitialViewSettings() {
		return initialViewSettings;
	}

	public void setHighlightSettings(HighlightSettings settings) {
		highlightSettings = settings;
	}

	public HighlightSettings getHighlightSettings() {
		return highlightSettings;
	}

	/**
	 * Created on first use when no document has set one.
	 */
	public LocationHistory getLocationHistory() {
		if (locationHistory == null) {
			locationHistory = new DefaultLocationHistory();
		}
		return locationHistory;
	}

	/**
	 * The history must be a DefaultLocationHistory, and the viewer moves to its current location.
	 */
	public void setLocationHistory(LocationHistory history) {
		locationHistory = (DefaultLocationHistory) history;
		restoreLocation(locationHistory.getCurrent());
	}

	public void addViewerListener(ViewerListener listener) {
		viewerListeners.add(listener);
	}

	public void removeViewerListener(ViewerListener listener) {
		viewerListeners.remove(listener);
	}

	private void setHistoryEnabled(boolean enabled) {
		this.historyEnabled = enabled;
	}

	protected void updateNavButtons() {
		if (getDocument() == null) {
			getMainToolbar().getPreviousViewButton().setEnabled(false);
			getMainToolbar().getNextViewButton().setEnabled(false);
		} else {
			getMainToolbar().getPreviousViewButton().setEnabled(getLocationHistory().canGoBack());
			getMainToolbar().getNextViewButton().setEnabled(getLocationHistory().canGoForward());
		}
	}

	protected PageLayoutBehavior getPageLayoutBehavior() {
		return pageLayout;
	}

	/**
	 * Takes effect the next time page views are built.
	 */
	public void setDefaultBehaviour(boolean defaultBehaviour) {
		this.defaultBehaviour = defaultBehaviour;
	}

	public boolean isDefaultBehaviour() {
		return defaultBehaviour;
	}

	/**
	 * Sets the screen resolution used to scale pages.
	 */
	public static void setDpi(int dpi) {
		// Sets a static scale for every page: 96 dpi over 72 gives 1.333.
		PageComponent.DPI_SCALE = dpi / 72.0;
	}

	/**
	 * Clears the focus from the focused form field, if any.
	 */
	public void clearAnnotationFocus() {
		// Falls back to the window's most recent focus owner when no component has focus.
		if (getDocument() != null) {
			Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (focusOwner == null) {
				Window window = SwingUtilities.windowForComponent(this);
				if (window != null) {
					focusOwner = window.getMostRecentFocusOwner();
				}
			}
			if (focusOwner instanceof FocusableField) {
				((FocusableField) focusOwner).clearFocus();
			}
		}
	}

	/**
	 * Sets touch mode.
	 */
	public void setTouchMode(boolean mode) {
		// Every pane gets the mode, the flag is stored as a preference, and toolbar icons switch
		// theme.
		bookmarksPane.setTouchMode(mode);
		pagesPane.setTouchMode(mode);
		annotationsPane.setTouchMode(mode);
		signaturesPane.setTouchMode(mode);
		UnitPreferences.setProperty(this, new Boolean(mode));
		Popups.applyTouchMode(this, mode, scrollBarWidth);
		updateIcons();
	}

	public boolean isTouchMode() {
		return UnitPreferences.isTouchMode(this);
	}

	protected void updateIcons() {
		// Both toolbars' buttons get icons from the touch or default theme.
		String theme = UnitPreferences.isTouchMode(this) ? IconThemes.getTouchTheme() : IconThemes.getDefaultTheme();
		Component[] comps = getMainToolbar().getComponents();
		for (int i = 0; i < comps.length; i++) {
			Component comp = comps[i];
			if (comp instanceof AbstractButton) {
				AbstractButton btn = (AbstractButton) comp;
				btn.setIcon(IconLoader.getIcon(btn, theme));
				IconLoader.updateIcons(btn, theme);
			}
		}
		Component[] navComps = getNavigationToolbar().getComponents();
		for (int i = 0; i < navComps.length; i++) {
			Component comp = navComps[i];
			if (comp instanceof AbstractButton) {
				AbstractButton btn = (AbstractButton) comp;
				btn.setIcon(IconLoader.getIcon(btn, theme));
				IconLoader.updateIcons(btn, theme);
			}
		}
	}

	@Override
	public void formCallbackRequested(boolean isFormSubmission) {
		FormCallback formCallback = ((ViewerDocument) document).getFormCallback();
		if (formCallback != null) {
			formCallback.attachViewer(this);
		}
	}

	public ViewerCallbacks getBeanCallback() {
		return callbacks;
	}

	public void setBeanCallback(ViewerCallbacks callbackSet) {
		callbacks = callbackSet;
	}

	protected ViewerHelper createViewerHelper() {
		return new ViewerHelper(this);
	}

	/**
	 * Runs the shared key request tool with this viewer's name, product byte and file names.
	 */
	public static class KeyRequester extends KeyRequestTool {
		public static void requestKey(String[] args) {
			new KeyRequester().run(args, "jPDFViewer v2016R1.01", (byte) 17, "jPDFViewer.keyreq", "jPDFViewer.jar");
		}
	}

	/**
	 * Applies a zoom step
	 */
	protected interface ZoomCallback {
		/**
		 * Lets zoomAtPoint change the zoom by any step while it keeps the point in place.
		 */
		void apply(int amount);
	}

	/**
	 * The active flag lets setZoomValue change the combo without this listener reacting.
	 */
	private class ZoomItemListener implements ItemListener {
		private boolean active = true;

		@Override
		public void itemStateChanged(ItemEvent e) {
			if (active) {
				onZoomSelected(e);
			}
		}

		public void setActive(boolean flag) {
			active = flag;
		}
	}

	/**
	 * Opens attachments through AttachmentOpener. One attachment is saved to a chosen file;
	 * several go to a chosen folder, each under a unique name built from only the last part of the
	 * attachment name. Removing or adding attachments is not supported.
	 */
	private class AttachmentSaver implements AttachmentController {
		@Override
		public void openAttachment(Attachment attachment) {
			AttachmentOpener.open(attachment, PdfViewerPanel.this);
		}

		@Override
		public boolean saveAttachments(List<Attachment> attachments) {
			if (attachments.size() == 1) {
				File f = FileDialogs.chooseSaveFile((Component) PdfViewerPanel.this, attachments.get(0).getName(), true, FileDialogs.SAVE_MODE, (String[]) null, (String) null);
				if (f != null) {
					try {
						attachments.get(0).saveTo(f);
						return true;
					} catch (Throwable t) {
						PdfViewerPanel.this.showError(Messages.bundle.getString("SaveAttachment"), t);
						return false;
					}
				}
			} else if (attachments.size() > 1) {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setCurrentDirectory(FileDialogs.getLastDirectory());
				if (chooser.showOpenDialog(PdfViewerPanel.this) != JFileChooser.APPROVE_OPTION) {
					return false;
				}
				File dstDir = chooser.getSelectedFile();
				if (dstDir != null) {
					try {
						for (Attachment attachment : attachments) {
							attachment.saveTo(PathUtils.uniqueFile(new File(dstDir, new File(attachment.getName()).getName())));
						}
						return true;
					} catch (Throwable t) {
						PdfViewerPanel.this.showError(Messages.bundle.getString("SaveAttachment"), t);
						return false;
					}
				}
			}
			return false;
		}

		@Override
		public boolean removeAttachment(AttachmentNode node) {
			return false;
		}

		@Override
		public boolean canAddAttachments() {
			return false;
		}

		@Override
		public boolean addAttachment(File file) {
			return false;
		}
	}

	/**
	 * Runs the actions of an activated bookmark.
	 */
	private class AnnotationActionHandler implements BookmarkActionListener {
		/**
		 * JavaScript actions go to the document's form callback when present; every other action
		 * goes to handleAction.
		 */
		@Override
		public void bookmarkActivated(Bookmark bookmark) {
			List actions = bookmark.getActions();
			if (actions != null) {
				for (int i = 0; i < actions.size(); i++) {
					ViewerAction action = (ViewerAction) actions.get(i);
					if (action instanceof JavaScriptAction) {
						try {
							FormCallback formCallback = ((ViewerDocument) PdfViewerPanel.this.getDocument()).getFormCallback();
							if (formCallback != null) {
								formCallback.bookmarkAction((JavaScriptAction) action, bookmark);
							}
						} catch (PDFException e) {
							Product.logError(e);
						}
					} else {
						PdfViewerPanel.this.handleAction(action);
					}
				}
				return;
			}
		}
	}
}
